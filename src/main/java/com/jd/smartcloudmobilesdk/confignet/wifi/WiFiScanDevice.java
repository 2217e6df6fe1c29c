/*
 * Holds one device's answer to a LAN scan. The public fields use the answer's key names, so a JSON
 * mapper can fill them directly, and a number missing from the answer stays 0. d_idt carries the
 * device's identity proof as a GatewayDeviceIdt. original holds the raw JSON and is set by the
 * caller through setOriginal.
 */
package com.jd.smartcloudmobilesdk.confignet.wifi;

import com.jd.smartcloudmobilesdk.gateway.GatewayDeviceIdt;

/**
 * A device found on the LAN after Wi-Fi configuration; original keeps its JSON as received.
 */
public class WiFiScanDevice {
    public String version;
    public String mac;
    public String ip;
    public int port;
    public String productuuid;
    public String feedid;
    public String devkey;
    public int lancon;
    public int trantype;
    public String joySdkVersion;
    public String devSn;
    public String iotAlpha;
    /**
     * The device's identity proof, null when the answer has none.
     */
    public GatewayDeviceIdt d_idt;
    /**
     * Transient, so Java serialization skips it and Gson skips it by default. A mapper never fills
     * it, and setOriginal is the only way to set it.
     */
    public transient String original;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProductuuid() {
        return productuuid;
    }

    public void setProductuuid(String productuuid) {
        this.productuuid = productuuid;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getDevkey() {
        return devkey;
    }

    public void setDevkey(String devkey) {
        this.devkey = devkey;
    }

    public int getLancon() {
        return lancon;
    }

    public void setLancon(int lancon) {
        this.lancon = lancon;
    }

    public int getTrantype() {
        return trantype;
    }

    public void setTrantype(int trantype) {
        this.trantype = trantype;
    }

    public String getJoySdkVersion() {
        return joySdkVersion;
    }

    public void setJoySdkVersion(String joySdkVersion) {
        this.joySdkVersion = joySdkVersion;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    /**
     * Returns the stored string as received, not a boolean.
     */
    public String isIotAlpha() {
        return iotAlpha;
    }

    public void setIotAlpha(String iotAlpha) {
        this.iotAlpha = iotAlpha;
    }

    public GatewayDeviceIdt getD_idt() {
        return d_idt;
    }

    public void setD_idt(GatewayDeviceIdt d_idt) {
        this.d_idt = d_idt;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    @Override
    public String toString() {
        // Prints every field, devkey, the identity and the raw original JSON included, so the text
        // carries the device key wherever it is logged.
        return "WiFiScanDevice{" + "version=" + version + ", " + "mac=" + mac + ", " + "ip=" + ip + ", " + "port=" + port + ", " + "productuuid=" + productuuid + ", " + "feedid=" + feedid + ", " + "devkey=" + devkey + ", " + "lancon=" + lancon + ", " + "trantype=" + trantype + ", " + "joySdkVersion=" + joySdkVersion + ", " + "devSn=" + devSn + ", " + "iotAlpha=" + iotAlpha + ", " + "d_idt=" + d_idt + ", " + "original=" + original + "}";
    }
}

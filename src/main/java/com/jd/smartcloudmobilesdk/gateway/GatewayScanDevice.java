/*
 * Holds one device reported by a gateway scan, which GatewayScanCallback.onScanResult receives in
 * a list. Each value lives in a public field with a getter and a setter that read and write that
 * same field directly. Nothing is checked, converted or derived, so callers may use either the
 * fields or the accessors.
 */
package com.jd.smartcloudmobilesdk.gateway;

/**
 * A device a gateway scan reports (devtype 2 for sub-devices); original keeps its JSON as received.
 */
public class GatewayScanDevice {
    public String version;
    public String mac;
    public String ip;
    /**
     * Like every int field here, this reads 0 until it is set, so an unset value cannot be told
     * apart from a real 0.
     */
    public int port;
    public String productuuid;
    public int lancon;
    public int trantype;
    public String feedid;
    public String devkey;
    public int devtype;
    public int protocol;
    public String parentmac;
    public int state;
    public String devAuthValue;
    public GatewayDeviceIdt d_idt;
    /**
     * Unlike every other field, this one is transient, so a serializer that honours the modifier
     * leaves it out when the object is written, even though toString includes it.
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

    public int getDevtype() {
        return devtype;
    }

    public void setDevtype(int devtype) {
        this.devtype = devtype;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getParentmac() {
        return parentmac;
    }

    public void setParentmac(String parentmac) {
        this.parentmac = parentmac;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDevAuthValue() {
        return devAuthValue;
    }

    public void setDevAuthValue(String devAuthValue) {
        this.devAuthValue = devAuthValue;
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
        // Concatenates every field in declaration order, original included. A null reference
        // prints as the text null, and d_idt prints through its own toString. A fresh object
        // therefore gives "version=null, mac=null, ip=null, port=0, …, original=null".
        return "GatewayScanDevice{" + "version=" + version + ", " + "mac=" + mac + ", " + "ip=" + ip + ", " + "port=" + port + ", " + "productuuid=" + productuuid + ", " + "lancon=" + lancon + ", " + "trantype=" + trantype + ", " + "feedid=" + feedid + ", " + "devkey=" + devkey + ", " + "devtype=" + devtype + ", " + "protocol=" + protocol + ", " + "parentmac=" + parentmac + ", " + "state=" + state + ", " + "devAuthValue=" + devAuthValue + ", " + "d_idt=" + d_idt + ", " + "original=" + original + "}";
    }
}

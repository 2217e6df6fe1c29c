/*
 * Stand-in for the Tuya SDK's gateway bean (com.tuya.smart.android.hardware.bean.HgwBean), not
 * served by Maven Central: a gateway found on the LAN by its UDP broadcast (id, address, TCP port,
 * protocol version, product key).
 */
package com.tuya.smart.android.hardware.bean;

public class HgwBean {
    public String gwId;
    public String ip;
    public int port = 6668;
    public String version;
    public String productKey;
    public boolean active;

    public String getGwId() {
        return gwId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "HgwBean{gwId=" + gwId + ", ip=" + ip + ":" + port + ", version=" + version + "}";
    }
}

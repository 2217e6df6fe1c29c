/*
 * Holds the "activate" part of the cloud's answer. Each snake_case field name is the JSON key it
 * is read from, and the getters and setters only pass the values through.
 */
package com.jd.smartcloudmobilesdk.activate;

import com.jd.smartcloudmobilesdk.gateway.GatewayDeviceIdt;

/**
 * The "activate" part of the cloud's activation answer.
 */
public class ActiveResult {
    /**
     * The feed id the cloud gives the activated device. BindInfo carries a field of the same name
     * in the same answer.
     */
    public String feed_id;
    /**
     * Held as received. The fields are plain strings and nothing here decodes them.
     */
    public String access_key;
    public String server_ip;
    /**
     * Kept separate from server_ip. The two addresses are both stored and neither replaces the
     * other.
     */
    public String aes_server_ip;
    public String joylink_server;
    /**
     * A nested object whose three addresses share names with ActivateData's javs_server,
     * opengw_server and router_server. It is null when the answer has no servers_info key.
     */
    public ServersInfo servers_info;
    /**
     * A nested object of the gateway package's type, held as received.
     */
    public GatewayDeviceIdt c_idt;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getAes_server_ip() {
        return aes_server_ip;
    }

    public void setAes_server_ip(String aes_server_ip) {
        this.aes_server_ip = aes_server_ip;
    }

    public String getJoylink_server() {
        return joylink_server;
    }

    public void setJoylink_server(String joylink_server) {
        this.joylink_server = joylink_server;
    }

    public ServersInfo getServers_info() {
        return servers_info;
    }

    public void setServers_info(ServersInfo servers_info) {
        this.servers_info = servers_info;
    }

    public GatewayDeviceIdt getC_idt() {
        return c_idt;
    }

    public void setC_idt(GatewayDeviceIdt c_idt) {
        this.c_idt = c_idt;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. Nested parts print through their own toString,
        // and a null part prints "null".
        return "ActiveResult{" + "feed_id=" + feed_id + ", " + "access_key=" + access_key + ", " + "server_ip=" + server_ip + ", " + "aes_server_ip=" + aes_server_ip + ", " + "joylink_server=" + joylink_server + ", " + "servers_info=" + servers_info + ", " + "c_idt=" + c_idt + "}";
    }
}

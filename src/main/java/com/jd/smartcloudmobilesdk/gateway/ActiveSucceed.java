/*
 * Holds one activated device from a batch answer. A mapper fills the string fields by key name,
 * and a missing key leaves its field null. c_idt is transient, so the mapper leaves it null, and
 * the caller copies it in from the answer through setC_idt.
 */
package com.jd.smartcloudmobilesdk.gateway;

import org.json.JSONObject;

/**
 * One success_list entry of a batch activate answer; c_idt is copied in from the answer.
 */
public class ActiveSucceed {
    public String feed_id;
    public String access_key;
    public String server_ip;
    public String aes_server_ip;
    public String joylink_server;
    public String cloud_auth_value;
    /**
     * Transient, so Java serialization skips it and Gson skips it by default. The object stays
     * null until setC_idt is called.
     */
    public transient JSONObject c_idt;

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

    public String getCloud_auth_value() {
        return cloud_auth_value;
    }

    public void setCloud_auth_value(String cloud_auth_value) {
        this.cloud_auth_value = cloud_auth_value;
    }

    public JSONObject getC_idt() {
        return c_idt;
    }

    public void setC_idt(JSONObject c_idt) {
        this.c_idt = c_idt;
    }

    @Override
    public String toString() {
        // Prints access_key, cloud_auth_value and the identity, so the text carries the device's
        // credentials.
        return "ActiveSucceed{" + "feed_id=" + feed_id + ", " + "access_key=" + access_key + ", " + "server_ip=" + server_ip + ", " + "aes_server_ip=" + aes_server_ip + ", " + "joylink_server=" + joylink_server + ", " + "cloud_auth_value=" + cloud_auth_value + ", " + "c_idt=" + c_idt + "}";
    }
}

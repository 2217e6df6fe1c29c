/*
 * Plain holder for the activation data sent to a device. Gson writes each public field under its
 * own name, so a snake_case field name is the exact JSON key, and renaming a field renames the
 * key. The getters and setters only read and write the fields and check nothing.
 */
package com.jd.smartcloudmobilesdk.activate;

/**
 * Activation data written to a device as the cmd 3 command's "data" (serialized with Gson).
 */
public class ActivateData {
    /**
     * A primitive int, so an unset value is 0, never null, unlike every String field here.
     */
    public int lancon;
    public String mac;
    /**
     * Same name as the feed_id of ActiveResult and BindInfo.
     */
    public String feedid;
    public String accesskey;
    public String localkey;
    public String server;
    public String tcpaes;
    /**
     * The three server fields after this one share names and String type with ServersInfo's
     * fields. The four token fields at the end do the same with AuthModel's, so values can be
     * moved across one to one.
     */
    public String joylink_server;
    public String javs_server;
    public String opengw_server;
    public String router_server;
    /**
     * Held as a String, not a number, matching AuthModel.expire_in, so whatever form the cloud
     * sends is passed on unparsed.
     */
    public String expire_in;
    public String access_token;
    public String refresh_token;
    public String token_type;

    public int getLancon() {
        return lancon;
    }

    public void setLancon(int lancon) {
        this.lancon = lancon;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public String getLocalkey() {
        return localkey;
    }

    public void setLocalkey(String localkey) {
        this.localkey = localkey;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getTcpaes() {
        return tcpaes;
    }

    public void setTcpaes(String tcpaes) {
        this.tcpaes = tcpaes;
    }

    public String getJoylink_server() {
        return joylink_server;
    }

    public void setJoylink_server(String joylink_server) {
        this.joylink_server = joylink_server;
    }

    public String getJavs_server() {
        return javs_server;
    }

    public void setJavs_server(String javs_server) {
        this.javs_server = javs_server;
    }

    public String getOpengw_server() {
        return opengw_server;
    }

    public void setOpengw_server(String opengw_server) {
        this.opengw_server = opengw_server;
    }

    public String getRouter_server() {
        return router_server;
    }

    public void setRouter_server(String router_server) {
        this.router_server = router_server;
    }

    public String getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(String expire_in) {
        this.expire_in = expire_in;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order as name=value. A null field prints as "null".
        return "ActivateData{" + "lancon=" + lancon + ", " + "mac=" + mac + ", " + "feedid=" + feedid + ", " + "accesskey=" + accesskey + ", " + "localkey=" + localkey + ", " + "server=" + server + ", " + "tcpaes=" + tcpaes + ", " + "joylink_server=" + joylink_server + ", " + "javs_server=" + javs_server + ", " + "opengw_server=" + opengw_server + ", " + "router_server=" + router_server + ", " + "expire_in=" + expire_in + ", " + "access_token=" + access_token + ", " + "refresh_token=" + refresh_token + ", " + "token_type=" + token_type + "}";
    }
}

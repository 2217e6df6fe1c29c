/*
 * Holds the nested servers_info object of the activation answer. Its three addresses are strings
 * under keys that match the field names, and each stays null when absent.
 */
package com.jd.smartcloudmobilesdk.activate;

/**
 * Extra server addresses the cloud hands out on activation.
 */
public class ServersInfo {
    /**
     * Shares its name with ActivateData.javs_server, as the other two fields here share theirs.
     */
    public String javs_server;
    public String opengw_server;
    public String router_server;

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

    @Override
    public String toString() {
        return "ServersInfo{" + "javs_server=" + javs_server + ", " + "opengw_server=" + opengw_server + ", " + "router_server=" + router_server + "}";
    }
}

package com.jd.smartcloudmobilesdk.gateway;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's identity proof from a LAN scan (d_idt) or the cloud's (c_idt), with the app's random challenge.
 */
public class GatewayDeviceIdt {
    public String t;
    public String rand;
    public String sig;
    public String pub;
    public String app_rand;

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getRand() {
        return rand;
    }

    public void setRand(String rand) {
        this.rand = rand;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public String getApp_rand() {
        return app_rand;
    }

    public void setApp_rand(String app_rand) {
        this.app_rand = app_rand;
    }

    /**
     * The identity as sent to the cloud and to devices (fields that are set).
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("t", t);
            json.putOpt("rand", rand);
            json.putOpt("sig", sig);
            json.putOpt("pub", pub);
            json.putOpt("app_rand", app_rand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "GatewayDeviceIdt{" + "t=" + t + ", " + "rand=" + rand + ", " + "sig=" + sig + ", " + "pub=" + pub + ", " + "app_rand=" + app_rand + "}";
    }
}

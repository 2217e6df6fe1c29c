/*
 * Holds the device part of a device detail under the answer's own key names. GatewayManager copies
 * feed_id, device_id and device_name from it into a GatewayDevice. The list of sub-devices nests
 * whole Result objects, so a detail can hold further details to any depth.
 */
package com.jd.smartcloudmobilesdk.devicecontrol.model;

import java.util.List;

/**
 * The device part of a device detail; status "1" online.
 */
public class ResultDevice {
    public String feed_id;
    public String device_id;
    public String device_name;
    /**
     * Kept as a string, so test for online by comparing with "1", not by number.
     */
    public String status;
    public String access_key;
    /**
     * 0 when the key is absent from the answer.
     */
    public int main_sub_type;
    /**
     * Null when the answer has no sub-devices, so callers must check before iterating.
     */
    public List<Result> sub_devices;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public int getMain_sub_type() {
        return main_sub_type;
    }

    public void setMain_sub_type(int main_sub_type) {
        this.main_sub_type = main_sub_type;
    }

    public List<Result> getSub_devices() {
        return sub_devices;
    }

    public void setSub_devices(List<Result> sub_devices) {
        this.sub_devices = sub_devices;
    }

    @Override
    public String toString() {
        // Includes access_key and every nested sub-device, so the text can be long and carries the
        // key.
        return "ResultDevice{" + "feed_id=" + feed_id + ", " + "device_id=" + device_id + ", " + "device_name=" + device_name + ", " + "status=" + status + ", " + "access_key=" + access_key + ", " + "main_sub_type=" + main_sub_type + ", " + "sub_devices=" + sub_devices + "}";
    }
}

/*
 * Result reported per device after binding. Unlike the parsed parts, its fields use camelCase
 * names.
 */
package com.jd.smartcloudmobilesdk.activate;

/**
 * Outcome of binding one device: bindStatus 1 bound, 0 not bound, -1 unknown.
 */
public class BindResult {
    /**
     * Defaults to 0, which under the class's meaning reads as not bound. ConfigNetManager counts
     * only 1 as success, so both 0 and -1 go to its failure path.
     */
    public int bindStatus;
    public String feedId;
    public String deviceName;
    public String deviceMac;

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    @Override
    public String toString() {
        // Used by ConfigNetManager as the failure message when bindStatus is not 1.
        return "BindResult{" + "bindStatus=" + bindStatus + ", " + "feedId=" + feedId + ", " + "deviceName=" + deviceName + ", " + "deviceMac=" + deviceMac + "}";
    }
}

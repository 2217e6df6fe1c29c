/*
 * Holds the "bind" part of the cloud's answer: the feed id the device was bound under and its
 * name, read from the keys that match the field names.
 */
package com.jd.smartcloudmobilesdk.activate;

/**
 * The "bind" part of the cloud's activation answer.
 */
public class BindInfo {
    public String feed_id;
    public String device_name;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    @Override
    public String toString() {
        return "BindInfo{" + "feed_id=" + feed_id + ", " + "device_name=" + device_name + "}";
    }
}

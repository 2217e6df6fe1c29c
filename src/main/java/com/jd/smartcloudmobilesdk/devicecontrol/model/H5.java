/*
 * Holds the page URL of a device detail, filled from its url key.
 */
package com.jd.smartcloudmobilesdk.devicecontrol.model;

/**
 * The device page of a product.
 */
public class H5 {
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "H5{" + "url=" + url + "}";
    }
}

/*
 * Holds the product part of a device detail, filled from the answer's own key names.
 */
package com.jd.smartcloudmobilesdk.devicecontrol.model;

/**
 * The product part of a device detail.
 */
public class ResultProduct {
    /**
     * GatewayManager uses this uuid to ask the cloud which sub-device products the gateway
     * supports.
     */
    public String product_uuid;
    public String product_id;
    public String product_name;

    public String getProduct_uuid() {
        return product_uuid;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    @Override
    public String toString() {
        return "ResultProduct{" + "product_uuid=" + product_uuid + ", " + "product_id=" + product_id + ", " + "product_name=" + product_name + "}";
    }
}

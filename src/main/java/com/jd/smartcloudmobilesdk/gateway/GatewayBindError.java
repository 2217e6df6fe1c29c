/*
 * Holds a failed bind. The no-argument constructor lets a mapper fill the fields by key name. The
 * two-argument form sets only the code and the text, leaving feed_id and product_name null.
 */
package com.jd.smartcloudmobilesdk.gateway;

/**
 * Why adding a sub-device failed: code, text, and the device's feed id and product.
 */
public class GatewayBindError {
    /**
     * Kept as a string. GatewayManager parses it to a number and uses -1 when it is null, empty or
     * not numeric; for example, "403" gives 403 and "abc" gives -1.
     */
    public String error_code;
    public String error_info;
    public String feed_id;
    public String product_name;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_info() {
        return error_info;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    /**
     * Leaves every field null until a mapper or a setter fills it.
     */
    public GatewayBindError() {
    }

    public GatewayBindError(String error_code, String error_info) {
        this.error_code = error_code;
        this.error_info = error_info;
    }

    @Override
    public String toString() {
        return "GatewayBindError{" + "error_code=" + error_code + ", " + "error_info=" + error_info + ", " + "feed_id=" + feed_id + ", " + "product_name=" + product_name + "}";
    }
}

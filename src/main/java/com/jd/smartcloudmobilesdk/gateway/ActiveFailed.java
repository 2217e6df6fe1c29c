/*
 * Holds one failed entry of a batch answer under its own key names, telling which device failed
 * and why.
 */
package com.jd.smartcloudmobilesdk.gateway;

/**
 * One fail_list entry of a batch activate or bind answer.
 */
public class ActiveFailed {
    public String feed_id;
    /**
     * Kept as a string as received. A numeric code has to be parsed by the caller, which must also
     * handle an empty or non-numeric value.
     */
    public String error_code;
    public String error_msg;
    public String product_name;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    @Override
    public String toString() {
        return "ActiveFailed{" + "feed_id=" + feed_id + ", " + "error_code=" + error_code + ", " + "error_msg=" + error_msg + ", " + "product_name=" + product_name + "}";
    }
}

/*
 * Wraps one cloud device-detail answer. A mapper fills its parts, and any key missing from the
 * answer leaves that part null. GatewayManager reads the device and product parts and rejects the
 * answer when either is null.
 */
package com.jd.smartcloudmobilesdk.devicecontrol.model;

import java.util.List;

/**
 * A device detail from the cloud: device, product, device page and streams.
 */
public class Result {
    public ResultDevice device;
    public ResultProduct product;
    public H5 h5;
    /**
     * Typed as Object, so each stream is whatever generic value the mapper builds for it, such as
     * a map for a JSON object.
     */
    public List<Object> streams;

    public ResultDevice getDevice() {
        return device;
    }

    public void setDevice(ResultDevice device) {
        this.device = device;
    }

    public ResultProduct getProduct() {
        return product;
    }

    public void setProduct(ResultProduct product) {
        this.product = product;
    }

    public H5 getH5() {
        return h5;
    }

    public void setH5(H5 h5) {
        this.h5 = h5;
    }

    public List<Object> getStreams() {
        return streams;
    }

    public void setStreams(List<Object> streams) {
        this.streams = streams;
    }

    @Override
    public String toString() {
        return "Result{" + "device=" + device + ", " + "product=" + product + ", " + "h5=" + h5 + ", " + "streams=" + streams + "}";
    }
}

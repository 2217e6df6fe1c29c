/*
 * Joins a gateway's own data, the sub-device product chosen for it and, once the LAN scan finds
 * it, the scan record. GatewayManager builds one in two ways: from a cloud detail, with device_id
 * as the cloud's id, or from a LAN scan, with device_id as the MAC. subDevice is never null on a
 * new object, and scanDevice stays null until setScanDevice is called.
 */
package com.jd.smartcloudmobilesdk.gateway;

/**
 * A bound gateway, the sub-device product to add through it, and its LAN scan record once found.
 */
public class GatewayDevice {
    public String product_uuid;
    public String feed_id;
    public String device_name;
    /**
     * The cloud's device id or the scanned MAC, depending on which GatewayManager flow built this
     * object.
     */
    public String device_id;
    /**
     * Starts as an empty GatewaySubDevice from the constructor. confirmAddSubdevices replaces it
     * with the product it picks.
     */
    public GatewaySubDevice subDevice;
    /**
     * Null until a LAN scan finds the gateway.
     */
    public GatewayScanDevice scanDevice;

    public String getProduct_uuid() {
        return product_uuid;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }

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

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public GatewaySubDevice getSubDevice() {
        return subDevice;
    }

    public void setSubDevice(GatewaySubDevice subDevice) {
        this.subDevice = subDevice;
    }

    public GatewayScanDevice getScanDevice() {
        return scanDevice;
    }

    public void setScanDevice(GatewayScanDevice scanDevice) {
        this.scanDevice = scanDevice;
    }

    public GatewayDevice() {
        // Created up front, so getSubDevice returns a non-null value until setSubDevice is given
        // null.
        subDevice = new GatewaySubDevice();
    }

    @Override
    public String toString() {
        return "GatewayDevice{" + "product_uuid=" + product_uuid + ", " + "feed_id=" + feed_id + ", " + "device_name=" + device_name + ", " + "device_id=" + device_id + ", " + "subDevice=" + subDevice + ", " + "scanDevice=" + scanDevice + "}";
    }
}

/*
 * Describes one product a gateway can take as a sub-device. It is stored in public fields, each
 * with a plain getter and setter that touch only that field, and nothing is checked or derived.
 * The accessor names keep the fields' underscores, as in getSub_add_type and getProduct_uuid.
 */
package com.jd.smartcloudmobilesdk.gateway;

/**
 * A sub-device product a gateway supports, and the protocol it is added with.
 */
public class GatewaySubDevice {
    public int sub_add_type;
    public String img_url;
    public String product_id;
    public String product_uuid;
    public String product_name;
    public int protocol;

    public int getSub_add_type() {
        return sub_add_type;
    }

    public void setSub_add_type(int sub_add_type) {
        this.sub_add_type = sub_add_type;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_uuid() {
        return product_uuid;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        // Lists all six fields in declaration order. A null string prints as null and an unset int
        // prints as 0.
        return "GatewaySubDevice{" + "sub_add_type=" + sub_add_type + ", " + "img_url=" + img_url + ", " + "product_id=" + product_id + ", " + "product_uuid=" + product_uuid + ", " + "product_name=" + product_name + ", " + "protocol=" + protocol + "}";
    }
}

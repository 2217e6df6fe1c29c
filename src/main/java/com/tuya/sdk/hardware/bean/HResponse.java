package com.tuya.sdk.hardware.bean;

/**
 * One frame a gateway sent: its gateway, sequence number, command, return code and payload.
 */
public class HResponse {
    public String gwId;
    public int sequence;
    public int type;
    public int code;
    public byte[] dataBinary;

    public String getGwId() {
        return gwId;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public byte[] getDataBinary() {
        return dataBinary;
    }

    public String getData() {
        return dataBinary == null ? "" : new String(dataBinary, java.nio.charset.StandardCharsets.UTF_8);
    }
}

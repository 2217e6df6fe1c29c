/*
 * One item whose length is stored apart from its value. The two-argument constructor takes the
 * length from the value, so a null value gives length 0 and an empty array.
 */
package com.jd.smartcloudmobilesdk.confignet.ble.base;

/**
 * One tag-length-value item of a BLE configuration frame.
 */
public class BleTLV {
    public int tag;
    public int length;
    public byte[] value;

    public BleTLV(int tag, byte[] value) {
        this(tag, value == null ? 0 : value.length, value);
    }

    public BleTLV(int tag, int length, byte[] value) {
        this.tag = tag;
        this.length = length;
        // A null value becomes an empty array, but the length stays as passed, so it can differ
        // from value.length.
        this.value = value == null ? new byte[0] : value;
    }

    public int getTag() {
        return tag;
    }

    public int getLength() {
        return length;
    }

    public byte[] getValue() {
        return value;
    }
}

/*
 * Holds the string error code used when publishing to a device fails.
 */
package com.tuya.sdk.hardware.config;

public class HardwareErrorCode {
    public static final String DEV_PUBLISH_ERROR = "11005";
}

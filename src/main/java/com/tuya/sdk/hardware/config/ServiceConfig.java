/*
 * Holds a string key naming the foreground setting for an intent service.
 */
package com.tuya.sdk.hardware.config;

public class ServiceConfig {
    public static final String INTENT_SERVICE_FOREGROUND = "intent_service_foreground";

}

package com.tuya.sdk.hardware.api;

/**
 * Told when the TCP link to a gateway comes up or goes down.
 */
public interface IServiceStatusListener {
    void onStatusChanged(String gwId, boolean isOnline);
}

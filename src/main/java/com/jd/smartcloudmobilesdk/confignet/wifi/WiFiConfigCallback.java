package com.jd.smartcloudmobilesdk.confignet.wifi;

import java.util.List;

/**
 * Events of one Wi-Fi configuration session (ConfigNetManager.startSmartConfig), all on the main
 * thread: devices found on the LAN, a device bound (its feed id), a bind that failed, and the
 * configuration itself failing. Each has an empty default, so a listener implements what it needs.
 */
public interface WiFiConfigCallback {
    default void onScanResult(List<WiFiScanDevice> deviceList) {
    }

    default void onSuccess(String feedId) {
    }

    default void onFail(String response) {
    }

    default void onConfigFailed(String wiFiConfigInfo) {
    }
}

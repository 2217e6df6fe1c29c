package com.jd.smartcloudmobilesdk.activate;

import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;

/**
 * Outcome of activating and binding one scanned device, delivered on the main thread: onSuccess
 * with the bind result, onFailure with the raw network failure, onError with the cloud's or the
 * device's error JSON.
 */
public interface BindCallback {
    void onSuccess(WiFiScanDevice device, BindResult result);

    void onFailure(WiFiScanDevice device, String error);

    void onError(WiFiScanDevice device, String response);
}

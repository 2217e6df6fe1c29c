package com.jd.smartcloudmobilesdk.devicecontrol;

/**
 * WebViewJavascriptBridge 的回调
 */

public interface WVJBResponseCallback {
    /**
     * Callback method.
     *
     * @param responseData to the callback.
     */
    void callback(String responseData);
}

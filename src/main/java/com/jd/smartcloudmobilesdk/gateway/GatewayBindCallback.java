package com.jd.smartcloudmobilesdk.gateway;

/**
 * Outcome of adding one sub-device through a gateway, on the main thread.
 */
public interface GatewayBindCallback {
    void onSuccess(GatewayScanDevice scanDevice);

    void onFailure(String msg);

    void onError(GatewayScanDevice device, GatewayBindError error);
}

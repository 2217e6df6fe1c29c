package com.tuya.sdk.hardware.api;

/**
 * Outcome of one command sent to a gateway.
 */
public interface ITransferResultCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}

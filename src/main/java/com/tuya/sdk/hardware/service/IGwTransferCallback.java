package com.tuya.sdk.hardware.service;

import com.tuya.sdk.hardware.bean.HResponse;

/**
 * Gateway transfer events: online status changes and received responses.
 */
public interface IGwTransferCallback {
    /**
     * 网关设备状态变化
     * @param gwId 网关ID
     * @param isOnline 网关在线状态
     */
    void onGwOnlineChanged(String gwId, boolean isOnline);

    /**
     * 网关接收到应答
     * @param hResponse 应答
     */
    void onResult(HResponse hResponse);
}

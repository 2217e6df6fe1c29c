/*
 * Single-method callback that passes a gateway bean to dataReceived.
 */
package com.tuya.sdk.hardware.service;

import com.tuya.smart.android.hardware.bean.HgwBean;

public interface IBroadcastMonitor {

    void dataReceived(HgwBean bean);
}

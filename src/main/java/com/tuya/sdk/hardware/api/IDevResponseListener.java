package com.tuya.sdk.hardware.api;

import com.tuya.sdk.hardware.bean.HResponse;
import com.tuya.smart.android.hardware.bean.HgwBean;

/**
 * Told of each message a gateway sends (DP reports, command answers) and of gateways added to or
 * removed from the transfer.
 */
public interface IDevResponseListener {
    void onDevResponse(HResponse hResponse);

    void onDevUpdate(HgwBean gwBean, boolean isAdd);
}

package com.tuya.sdk.hardware.api;

import com.tuya.smart.android.hardware.bean.HgwBean;

/**
 * Told of each gateway announcing itself on the LAN.
 */
public interface IDevFindListener {
    void onDevFind(HgwBean bean);
}

/*
 * Single-method callback that hands a gateway bean to getGWBean.
 */
package com.tuya.sdk.hardware.service;

import com.tuya.smart.android.hardware.bean.HgwBean;

public interface PackageCallback {

    void getGWBean(HgwBean bean);
}

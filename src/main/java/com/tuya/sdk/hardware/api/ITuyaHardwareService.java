package com.tuya.sdk.hardware.api;

import android.content.Context;

import com.tuya.smart.android.hardware.bean.HgwBean;

import java.util.List;

/**
 * The LAN gateway service: discovery by UDP broadcast, TCP links to the gateways added, and DP
 * commands to their devices.
 */
public interface ITuyaHardwareService {
    void addHgw(HgwBean bean);

    void control(String gwId, int devId, byte[] dps, ITransferResultCallback callback);

    void deleteDev(String gwId);

    HgwBean getDevId(String devId);

    List<HgwBean> queryDev();

    void registerDevFindListener(IDevFindListener listener);

    void registerDevResponseListener(IDevResponseListener listener);

    void registerTCPServiceStatusListener(IServiceStatusListener listener);

    void startService(Context context);

    void stopService(Context context);

    void unRegisterDevFindListener(IDevFindListener listener);

    void unRegisterDevResponseListener(IDevResponseListener listener);

    void unRegisterTCPServiceStatusListener(IServiceStatusListener listener);
}

package com.tuya.sdk.hardware.model;

import android.content.Context;

import com.tuya.sdk.hardware.api.IDevResponseListener;
import com.tuya.sdk.hardware.api.ITransferResultCallback;
import com.tuya.smart.android.hardware.bean.HgwBean;

import java.util.List;

/**
 * Gateway transfer contract: response listeners, sending commands to devices behind a gateway, the
 * gateway list, and service start and stop.
 */
public interface ITransferModel {
    /**
     * 注册设备响应监听器
     * @param listener 监听器
     */
    public void registerDevResponseListener(IDevResponseListener listener);

    /**
     * 取消设备响应监听
     * @param listener 监听器
     */
    public void unRegisterDevResponseListener(IDevResponseListener listener);

    /**
     * 向指定的设备发送命令并回调结果
     * @param gwId 网关ID
     * @param devId 设备ID
     * @param dps 指令
     * @param callback 请求结果
     */
    public void control(String gwId, int devId, byte[] dps, ITransferResultCallback callback);

    /**
     * 查询所有设备
     * @return 所有网关
     */
    public List<HgwBean> queryDev();

    /**
     * Despite its name, this looks up and returns the gateway bean for the given id.
     */
    public HgwBean getDevId(String devId);

    public void deleteDev(String devId);

    void startService(Context context);

    void stopService(Context context);
}

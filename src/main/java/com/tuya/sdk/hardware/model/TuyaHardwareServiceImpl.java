/*
 * Implements the hardware service by handing each call to one of two models created with the
 * instance. Gateway adding, deletion and lookup, control commands, and device response and TCP
 * status listeners go to GwTransferModel, while device-find listeners go to
 * GwBroadcastMonitorModel. No other state is held here, so both models keep all gateway and
 * listener data. startService starts the transfer model before the broadcast monitor, and
 * stopService stops them in that same order.
 */
package com.tuya.sdk.hardware.model;

import android.content.Context;

import com.tuya.sdk.hardware.api.IDevFindListener;
import com.tuya.sdk.hardware.api.IDevResponseListener;
import com.tuya.sdk.hardware.api.IServiceStatusListener;
import com.tuya.sdk.hardware.api.ITransferResultCallback;
import com.tuya.sdk.hardware.api.ITuyaHardwareService;
import com.tuya.smart.android.hardware.bean.HgwBean;

import java.util.List;

public class TuyaHardwareServiceImpl implements ITuyaHardwareService {
    private static final String TAG = "TuyaHardwareServiceImpl";
    /**
     * Holds the gateways that control, queryDev, getDevId and deleteDev work on, so a gateway
     * passed to addHgw is the one those calls can reach.
     */
    private GwTransferModel mGWTransferModel = new GwTransferModel();
    private GwBroadcastMonitorModel mGwBroadcastMonitorModel = new GwBroadcastMonitorModel();


    @Override
    public void addHgw(HgwBean bean) {
        mGWTransferModel.addGw(bean);
    }

    @Override
    public void control(String gwId, int devId, byte[] dps, ITransferResultCallback callback) {
        if(mGWTransferModel !=null) {
            mGWTransferModel.control(gwId, devId, dps, callback);
        }
    }


    /**
     * The argument is named gwId here but is passed unchanged to the model's deleteDev.
     */
    @Override
    public void deleteDev(String gwId) {
        mGWTransferModel.deleteDev(gwId);
    }

    @Override
    public HgwBean getDevId(String devId) {
        return mGWTransferModel.getDevId(devId);
    }

    @Override
    public List<HgwBean> queryDev() {
        return mGWTransferModel.queryDev();
    }

    @Override
    public void registerDevFindListener(IDevFindListener listener) {
        mGwBroadcastMonitorModel.registerDevFindListener(listener);
    }

    @Override
    public void registerDevResponseListener(IDevResponseListener listener) {
        mGWTransferModel.registerDevResponseListener(listener);
    }



    /**
     * TCP service status listeners live in the transfer model, not the broadcast monitor, since
     * that model runs the connection service.
     */
    @Override
    public void registerTCPServiceStatusListener(IServiceStatusListener listener) {
        mGWTransferModel.registerTCPServiceStatusListener(listener);
    }

    /**
     * The transfer service is started before discovery monitoring begins, using the same context
     * for both.
     */
    @Override
    public void startService(Context context) {
        mGWTransferModel.startService(context);
        mGwBroadcastMonitorModel.startMonitor(context);
    }

    @Override
    public void stopService(Context context){
        mGWTransferModel.stopService(context);
        mGwBroadcastMonitorModel.stopService(context);
    }
    @Override
    public void unRegisterDevFindListener(IDevFindListener listener) {
        mGwBroadcastMonitorModel.unRegisterDevFindListener(listener);
    }

    @Override
    public void unRegisterDevResponseListener(IDevResponseListener listener) {
        mGWTransferModel.unRegisterDevResponseListener(listener);
    }

    @Override
    public void unRegisterTCPServiceStatusListener(IServiceStatusListener listener) {
        mGWTransferModel.unRegisterTCPServiceStatusListener(listener);
    }

}

/*
 * Binder returned to a bound client that exposes its DevTransferService and forwards device
 * responses and gateway add or remove updates to one listener.
 */
package com.tuya.sdk.hardware.service;

import android.os.Binder;

import com.tuya.sdk.hardware.api.IDevResponseListener;
import com.tuya.sdk.hardware.bean.HResponse;
import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.android.hardware.service.DevTransferService;

public class DevTranfserServiceBinder extends Binder {
    /**
     * Only one listener is held: setHResponseListener replaces any earlier one, and passing null
     * stops forwarding.
     */
    private IDevResponseListener mListener;

    private DevTransferService devTransferService;

    public DevTranfserServiceBinder(DevTransferService service){
        devTransferService=service;
    }

    public DevTransferService getService(){
        return devTransferService;
    }

    /**
     * Responses arriving while no listener is set are dropped, not queued.
     */
    public void onDevResponse(HResponse hResponse) {
        if(mListener!=null) {
            mListener.onDevResponse(hResponse);
        }
    }

    public void onDevUpdate(HgwBean gwBean, boolean isAdd) {
        if(mListener!=null) {
            mListener.onDevUpdate(gwBean, isAdd);
        }
    }

    public void setHResponseListener(IDevResponseListener mListener) {
        this.mListener = mListener;
    }
}

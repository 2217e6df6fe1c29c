/*
 * Passes the DEVICE_DETAIL response to the detail-load listener. Start and finish are forwarded,
 * and an accepted body goes to DeviceRepository.handleDeviceDetail. Network failures, and bodies
 * that CommonUtil.isSuccess rejects, are both reported as a null detail.
 */
package app.device.control;

import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

/**
 * 获取设备详情的回调
 */
public class DeviceDataCallback extends ResponseCallback {

    public final DeviceControlManager.OnDeviceDataLoadListener listener;
    public final DeviceRepository repository;

    public DeviceDataCallback(DeviceRepository repository, DeviceControlManager.OnDeviceDataLoadListener listener) {
        this.repository = repository;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onFailure(String responseString) {
        if (listener != null) {
            listener.onDetailLoad(null);
        }
    }

    @Override
    public void onSuccess(String responseString) {
        // A null onDetailLoad is the only failure signal the listener receives, so it cannot tell
        // a network error from a rejected body.
        if (CommonUtil.isSuccess(responseString)) {
            repository.handleDeviceDetail(responseString, listener);
        } else {
            if (listener != null) {
                listener.onDetailLoad(null);
            }
        }
    }

}

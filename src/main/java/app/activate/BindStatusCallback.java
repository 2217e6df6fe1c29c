/*
 * Handles the server's reply to a bind-status query for a batch of devices that already carry a
 * feed id. On a success reply it matches each device to the "result" entry with the same feed_id
 * and turns that entry into a BindResult. It then either posts a SuccessNotifier to the
 * activator's main-thread handler or sends the device back through DeviceActivator.activateDevice.
 * A reply that CommonUtil.isSuccess rejects, and a network failure, both end in onFailure, which
 * posts one FailureNotifier per device.
 */
package app.activate;

import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.activate.BindResult;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindStatusCallback extends ResponseCallback {
    public final DeviceActivator activator;
    /**
     * Raw list of the devices the query was sent for; each element is cast to WiFiScanDevice, so
     * it may hold only those.
     */
    public final List devices;

    public BindStatusCallback(DeviceActivator activator, List devices) {
        this.activator = activator;
        this.devices = devices;
    }

    @Override
    public void onSuccess(String response) {
        StringBuilder sb = new StringBuilder();
        sb.append("getBindStatus onSuccess response = ");
        sb.append(response);
        sb.toString();

        if (CommonUtil.isSuccess(response)) {
            try {
                JSONObject resultObject = new JSONObject(response);
                JSONArray resultArray = resultObject.optJSONArray("result");
                for (int i = 0; i < devices.size(); i++) {
                    WiFiScanDevice device = (WiFiScanDevice) devices.get(i);
                    JSONObject matched = null;
                    // Linear search where the first entry whose feed_id equals the device's wins;
                    // a device with no matching entry is skipped and gets no callback.
                    for (int j = 0; j < resultArray.length(); j++) {
                        JSONObject item = resultArray.optJSONObject(j);
                        if (device.getFeedid().equals(item.optString("feed_id"))) {
                            matched = item;
                            break;
                        }
                    }
                    if (matched == null) {
                        continue;
                    }

                    BindResult bindResult = new BindResult();
                    // A missing bind_status becomes -1, which the check below treats the same as
                    // 0.
                    bindResult.setBindStatus(matched.optInt("bind_status", -1));
                    String feedId = matched.optString("feed_id");
                    if (!TextUtils.isEmpty(feedId)) {
                        bindResult.setFeedId(feedId);
                    }
                    String deviceName = matched.optString("device_name");
                    if (!TextUtils.isEmpty(deviceName)) {
                        bindResult.setDeviceName(deviceName);
                    }
                    bindResult.setDeviceMac(device.getMac());

                    // Status 0 or -1 sends the device through a fresh activation; any other
                    // status, such as 1, is reported to the caller as a success carrying this
                    // result.
                    if (bindResult.getBindStatus() != 0 && bindResult.getBindStatus() != -1) {
                        if (activator.mainHandler != null && activator.callback != null) {
                            activator.mainHandler.post(new SuccessNotifier(activator, device, bindResult));
                        }
                    } else {
                        activator.activateDevice(device);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-success reply reuses the failure path, so each queried device gets a failure
            // callback when a callback is set.
            onFailure(response);
        }
    }

    @Override
    public void onFailure(String response) {
        StringBuilder sb = new StringBuilder();
        sb.append("getBindStatus onFailure response = ");
        sb.append(response);
        sb.toString();
        for (WiFiScanDevice device : (List<WiFiScanDevice>) devices) {
            if (activator.mainHandler != null && activator.callback != null) {
                activator.mainHandler.post(new FailureNotifier(activator, device, response));
            }
        }
    }
}

/*
 * Turns a DEVICE_DETAIL response for a device other than the current one into a bridge reply.
 * simplify true gives the sub-device list envelope and false gives the single-device envelope,
 * both built by the owning BridgeHandler. A failure replies with the fixed -100 error object.
 */
package app.device.control;

import app.log.StrUtils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.devicecontrol.WVJBResponseCallback;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备属性的回调
 */
public class FeedPropertyCallback extends ResponseCallback {

    public final WVJBResponseCallback wvjbResponseCallback;
    public final BridgeHandler handler;
    /**
     * Set by BridgeHandler: true for getSubDevicesProperty and false for getDeviceProperty.
     */
    public final boolean simplify;

    public FeedPropertyCallback(BridgeHandler handler, boolean simplify, WVJBResponseCallback wvjbResponseCallback) {
        this.handler = handler;
        this.simplify = simplify;
        this.wvjbResponseCallback = wvjbResponseCallback;
    }

    @Override
    public void onFailure(String responseString) {
        StrUtils.concatQuietly("POST onFailure responseString = ", responseString);
        if (wvjbResponseCallback != null) {
            String result = "{\"status\": -100,\"error\": {\"errorCode\": -100,\"errorInfo\":\"网络异常，请检查您的网络\"}}";
            try {
                wvjbResponseCallback.callback(new JSONObject(result).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(String responseString) {
        StrUtils.concatQuietly("getPropertyFromFeedId onSuccess responseString = ", responseString);
        String result = "";

        try {
            JSONObject object = new JSONObject(responseString);
            Gson gson = new Gson();
            String resultString = object.optString("result");
            // An empty or missing result member sends the whole response back unchanged, so a
            // server's error body reaches the page as it came.
            if (!TextUtils.isEmpty(resultString)) {
                Result response = gson.fromJson(resultString, Result.class);
                result = simplify ? handler.buildListResponse(handler.buildSubDeviceList(response)) : handler.buildDeviceResponse(response);
            } else {
                result = object.toString();
            }

        } catch (JSONException e) {
            // On a JSON parse error, result stays empty and an empty string is still sent to the
            // page.
            e.printStackTrace();
        }

        if (wvjbResponseCallback != null) {
            wvjbResponseCallback.callback(result);
        }

    }

}

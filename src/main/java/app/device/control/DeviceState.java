/*
 * Holds the fields a device page reads and writes, and wraps the SDK's NetManager so that each GET
 * or POST answer reaches the page's bridge callback as a single string. answer builds the adapter
 * that both calls share: success text passes through unchanged, and any failure is replaced by
 * NETWORK_ERROR, so a failed call still reaches the page as JSON. getNetworkType reports the
 * active connection in the same JSON style for the page.
 */
package app.device.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jd.smartcloudmobilesdk.devicecontrol.WVJBResponseCallback;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import org.json.JSONArray;

/**
 * The device page's live state: online status ("1" online), its cache key and stream values; and
 * the page's cloud calls, whose answers go back to the page as received (a failure as the
 * network-error JSON).
 */
public class DeviceState {
    /**
     * Sent in place of whatever failure reason NetManager gives, so every failed call yields this
     * same fixed text, with status and errorCode both -100.
     */
    public static final String NETWORK_ERROR = "{\"status\": -100,\"error\": {\"errorCode\": -100,\"errorInfo\":\"网络异常，请检查您的网络\"}}";

    public String status;
    public String cacheKey;
    public JSONArray streams;

    public void post(WVJBResponseCallback callback, String type, String url, String body) {
        NetManager.post(url, body, answer(callback));
    }

    public void get(String url, WVJBResponseCallback callback) {
        NetManager.get(url, answer(callback));
    }

    /**
     * With a null callback the request still runs, but both outcomes are dropped.
     */
    public ResponseCallback answer(final WVJBResponseCallback callback) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.callback(result);
                }
            }

            @Override
            public void onFailure(String result) {
                if (callback != null) {
                    callback.callback(NETWORK_ERROR);
                }
            }
        };
    }

    /**
     * {"status":0,"result":{"network":"wifi"|"mobile"|"none"}}
     */
    public String getNetworkType() {
        String type = "none";
        Context context = JDSmartSDK.getInstance().getContext();
        // With no SDK context, no connectivity service or no connected network, the answer stays
        // "none".
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
            }
        }
        return "{\"status\":0,\"result\":{\"network\":\"" + type + "\"}}";
    }
}

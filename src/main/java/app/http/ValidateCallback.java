/*
 * Wraps a ResponseCallback so that a validation reply decides whether the real POST request is
 * sent. On code 200 it marks the app validated and issues BleCodec.request with the stored path,
 * keys and headers, passing the delegate along. Any other code marks the app unvalidated and
 * passes the raw reply to the delegate's onSuccess.
 */
package app.http;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.api.BleCodec;

public final class ValidateCallback extends ResponseCallback {
    public final String apiPath;
    public final String appKey;
    public final String appSecret;
    public final ResponseCallback delegate;
    /**
     * The field is mutable so the caller can attach headers after construction, and its value,
     * null included, is passed to BleCodec.request as it is.
     */
    public Map<String, String> headers;

    public ValidateCallback(String apiPath, String appKey, String appSecret, ResponseCallback delegate) {
        this.apiPath = apiPath;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.delegate = delegate;
    }

    @Override
    public void onFailure(String s) {
        if (delegate != null) {
            delegate.onFailure(s);
        }
    }

    @Override
    public void onSuccess(String rsp) {
        try {
            JSONObject jsonObject = new JSONObject(rsp);
            // A missing code reads as 0 and takes the non-200 path; a reply that is not JSON is
            // only logged, and the delegate is not called.
            int code = jsonObject.optInt("code");
            if (code == 200) {
                AppManager.InstanceHolder.INSTANCE.setValidated(true);
                BleCodec.request("POST", apiPath, appKey, appSecret, headers, delegate);
            } else {
                AppManager.InstanceHolder.INSTANCE.setValidated(false);
                if (delegate != null) {
                    delegate.onSuccess(rsp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

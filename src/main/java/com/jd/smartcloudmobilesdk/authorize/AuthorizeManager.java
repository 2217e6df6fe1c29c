/*
 * Links the app to a JD account in two steps. authorize posts the app key, redirect url, auth type
 * and an auth identity, then hands the code in the answer to the caller. registerAccessToken
 * stores the token obtained for that code in AppManager. The manager keeps no state of its own
 * beyond the shared instance.
 */
package com.jd.smartcloudmobilesdk.authorize;

import app.http.ApiUrls;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.net.ResultCallback;
import com.jd.smartcloudmobilesdk.utils.JLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The JD account link: asks the cloud's authorization service for a code for this app (app key,
 * redirect url, auth type), and registers the access token the code was exchanged for, which
 * then signs every request.
 */
public class AuthorizeManager {
    public static AuthorizeManager instance;

    /**
     * Lazily creates the single instance. Synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized AuthorizeManager getInstance() {
        if (instance == null) {
            instance = new AuthorizeManager();
        }
        return instance;
    }

    public void authorize(String appKey, String redirectUrl, String authType, final AuthorizeCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_key", appKey);
        params.put("redirect_uri", redirectUrl);
        params.put("auth_type", authType);
        // The identity comes from AppManager for this app key, so it is sent along with the key
        // itself.
        params.put("auth_identity", AppManager.getInstance().getAuthIdentity(appKey));
        NetManager.post(ApiUrls.AUTHORIZE, params, new ResultCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                String code = null;
                try {
                    // Passing null as the default makes a missing "code" key give null rather than
                    // "". Text that is not JSON also leaves code null, because the exception is
                    // caught.
                    code = new JSONObject(result).optString("code", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    // With a code, the message is "". Without one, the raw answer becomes the
                    // message: {"error":"x"} gives onResponse(null, "{\"error\":\"x\"}"). With a
                    // null callback the request still runs and the answer is dropped.
                    callback.onResponse(code, code == null ? result : "");
                }
            }

            @Override
            public void onFailure(String result) {
                if (callback != null) {
                    callback.onResponse(null, result);
                }
            }
        }));
    }

    /**
     * Only stores the token. Nothing is sent to the cloud here.
     */
    public void registerAccessToken(String accessToken) {
        AppManager.getInstance().setAccessToken(accessToken);
        JLog.o("JDSmartSDK", "registerAccessToken");
    }
}

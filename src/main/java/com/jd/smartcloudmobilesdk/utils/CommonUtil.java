package com.jd.smartcloudmobilesdk.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Helpers over the cloud's response envelope {"status": 0, "result": ..., "error": {...}}.
 */
public class CommonUtil {

    /**
     * True when the response is JSON whose status is 0 (number or string).
     */
    public static boolean isSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            return "0".equals(new JSONObject(response).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }
}

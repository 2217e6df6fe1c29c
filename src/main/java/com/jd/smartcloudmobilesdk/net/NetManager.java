/*
 * Thin static layer over BleCodec for request calls, each passing true as the first argument. post
 * with a map encodes it via BleCodec.encode, while getStringEntity3 is a separate helper that
 * builds a {"json": {...}} body. downLoad chooses its path from AppManager's validated flag.
 */
package com.jd.smartcloudmobilesdk.net;

import app.sdk.core.task.BleCodec;
import app.sdk.core.http.DownloadTask;

import com.jd.smartcloudmobilesdk.init.AppManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetManager {

    public static void downLoad(String urlRequest, String storagePath
            , String fileName, ResponseCallback responseCallback) {
        if (!AppManager.getInstance().isValidated()) {
            // Before validation, the download runs as a DownloadTask; once validated, it goes
            // through BleCodec.request with "DOWN" as the first argument.
            BleCodec.execute(new DownloadTask(urlRequest, storagePath, fileName, responseCallback));
        } else {
            BleCodec.request("DOWN", urlRequest, storagePath, fileName, responseCallback);
        }
    }

    public static void get(String urlRequest, ResponseCallback responseCallback) {
        // The cast fixes which BleCodec.get overload the null third argument selects. The next
        // overload passes null there and the map as the fourth argument.
        BleCodec.get(true, urlRequest, (Map<String, Object>) null, "", responseCallback);
    }

    public static void get(String urlRequest, Map<String, Object> params, ResponseCallback responseCallback) {
        BleCodec.get(true, urlRequest, null, params, responseCallback);
    }

    public static String getStringEntity3(Map<String, Object> params) {
        // Null params give "". Otherwise each entry is copied into an inner object and wrapped, so
        // {a=1} becomes {"json":{"a":1}}. An entry that JSONObject rejects is printed and left
        // out.
        String stringEntity = "";
        if (params != null) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonObject3 = new JSONObject();
            try {
                jsonObject3.put("json", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stringEntity = jsonObject3.toString();
        }
        return stringEntity;
    }

    public static void post(String urlRequest, ResponseCallback responseCallback) {
        BleCodec.post(true, urlRequest, null, "", responseCallback);
    }

    public static void post(String urlRequest, String params, ResponseCallback responseCallback) {
        BleCodec.post(true, urlRequest, null, params, responseCallback);
    }

    public static void post(String urlRequest, Map<String, Object> params, ResponseCallback responseCallback) {
        // Unlike getStringEntity3, the map is encoded by BleCodec.encode before posting.
        BleCodec.post(true, urlRequest, null, BleCodec.encode(params), responseCallback);
    }
}

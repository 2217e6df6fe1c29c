package app.sdk.core.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.http.HttpRequest;
import app.http.HttpTask;
import app.http.SignedRequest;
import app.http.ValidateCallback;
import app.sdk.core.executor.ExecutorHolder;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.Map;

import org.json.JSONObject;

import app.http.ApiUrls;

/**
 * The SDK's task executor and HTTP front: runs tasks on the pool, sends GET/POST (signed or plain)
 * and downloads through HttpTask, encodes parameter maps, and keeps small flags in preferences.
 * Until the app key is validated, a signed POST first validates it and is then replayed
 * (ValidateCallback).
 */
public class BleCodec {

    public static void execute(Runnable task) {
        ExecutorHolder.executor.execute(task);
    }

    public static HttpRequest newRequest(boolean signed, String method, String url, String body) {
        HttpRequest request = signed
                ? new SignedRequest(url, body, url, AppManager.getInstance().getAppKey())
                : new HttpRequest(url, body, AppManager.getInstance().getAppKey());
        request.method = method;
        return request;
    }

    /**
     * GET with the parameter map appended to the query string.
     */
    public static void get(boolean signed, String url, Map<String, Object> params, String body, ResponseCallback callback) {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(android.net.Uri.encode(String.valueOf(entry.getValue())));
            }
            fullUrl = url + (url.contains("?") ? "&" : "?") + query;
        }
        execute(new HttpTask(newRequest(signed, "GET", fullUrl, body), callback));
    }

    public static void get(boolean signed, String url, String body, Map<String, Object> params, ResponseCallback callback) {
        get(signed, url, params, body, callback);
    }

    public static void post(boolean signed, String url, Map<String, String> headers, String body, ResponseCallback callback) {
        if (signed && !AppManager.getInstance().isValidated()) {
            HttpRequest validate = newRequest(true, "POST", ApiUrls.VALIDATE_APP_KEY, "");
            ValidateCallback replay = new ValidateCallback(url, body, AppManager.getInstance().getAppKey(), callback);
            replay.headers = headers;
            execute(new HttpTask(validate, replay));
            return;
        }
        HttpRequest request = newRequest(signed, "POST", url, body);
        request.putHeaders(headers);
        execute(new HttpTask(request, callback));
    }

    /**
     * "DOWN" saves the url's content as folder/fileName; any other method sends body to url.
     */
    public static void request(String method, String url, String folderOrBody, String fileName, ResponseCallback callback) {
        HttpRequest request = newRequest(!"DOWN".equals(method), method, url, "DOWN".equals(method) ? "" : folderOrBody);
        if ("DOWN".equals(method)) {
            request.downloadDir = folderOrBody;
            request.fileName = fileName;
        }
        execute(new HttpTask(request, callback));
    }

    /**
     * The cloud's form: {"json": "<the parameters as JSON text>"}; null gives "".
     */
    public static String encode(Map<String, Object> params) {
        if (params == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("json", new JSONObject(params).toString());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean getValue(Context context, String name, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putValue(Context context, String name, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value).apply();
    }
}

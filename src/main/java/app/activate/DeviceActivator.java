/*
 * Drives activation and binding of devices found during network setup. bindDevices splits the
 * devices into those without a feed id, which go to activateDevice, and those with one, whose bind
 * status is queried in a single request handled by BindStatusCallback. activateDevice posts the
 * device's identity to the activate endpoint. On status "0", writeActivateData turns the reply
 * into a cmd 3 command and hands it to a WriteDeviceTask on a new thread, which writes it to the
 * device. Outcomes reach the caller's BindCallback through Runnables posted to mainHandler, and
 * activatingMacs marks MACs whose activation is in flight.
 */
package app.activate;

import app.crypto.Digest;
import app.http.ApiUrls;
import app.log.StrUtils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.activate.ActivateData;
import com.jd.smartcloudmobilesdk.activate.ActiveBindResult;
import com.jd.smartcloudmobilesdk.activate.ActiveResult;
import com.jd.smartcloudmobilesdk.activate.AuthModel;
import com.jd.smartcloudmobilesdk.activate.BindCallback;
import com.jd.smartcloudmobilesdk.activate.ServersInfo;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivator {
    /**
     * Set by bindDevices and read by the notifiers when they run, so a later bindDevices call
     * redirects results that are still pending.
     */
    public BindCallback callback;
    /**
     * Bound to the main looper, so the BindCallback methods invoked by posted notifiers run on the
     * UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * MACs with an activation in flight. A MAC is added in onStart and removed on an error reply,
     * a parse error, a network failure, or at the end of WriteDeviceTask; it is a Vector because
     * the write thread removes entries too.
     */
    public Vector<String> activatingMacs = new Vector<>();
    /**
     * Write attempts made by the current WriteDeviceTask; the field lives on the activator, so
     * every task started from it shares the one counter.
     */
    public int retryCount;

    /**
     * Builds the error text given to onError, e.g. code 5 with message busy gives {"status":
     * 5,"error": {"errorCode": 5,"errorInfo":"busy"}}.
     */
    public final String buildErrorJson(int code, String message) {
        // the message is quoted so that it cannot break the JSON structure
        return String.format(
                Locale.getDefault(),
                "{\"status\": %d,\"error\": {\"errorCode\": %d,\"errorInfo\":%s}}",
                code,
                code,
                JSONObject.quote(message)
        );
    }

    /**
     * Turns the activation reply into the payload for the device: feed id, access key, a local key
     * derived from the access key by Digest.digest, server addresses and auth tokens. Optional
     * fields are set only when present, and lancon is fixed at 1.
     */
    public final void writeActivateData(WiFiScanDevice device, ActiveBindResult activeBindResult) {
        if (device == null || activeBindResult == null) {
            return;
        }
        ActivateData data = new ActivateData();
        data.setLancon(1);
        data.setMac(device.getMac());

        ActiveResult activate = activeBindResult.getActivate();
        if (activate != null) {
            data.setFeedid(activate.getFeed_id());
            data.setAccesskey(activate.getAccess_key());
            data.setLocalkey(Digest.digest(activate.getAccess_key()));
            data.setServer(activate.getServer_ip());
            data.setTcpaes(activate.getAes_server_ip());
            if (activate.getJoylink_server() != null) {
                data.setJoylink_server(activate.getJoylink_server());
            }
            ServersInfo serversInfo = activate.getServers_info();
            if (serversInfo != null && serversInfo.getJavs_server() != null) {
                data.setJavs_server(serversInfo.getJavs_server());
            }
            if (serversInfo != null && serversInfo.getOpengw_server() != null) {
                data.setOpengw_server(serversInfo.getOpengw_server());
            }
            if (serversInfo != null && serversInfo.getRouter_server() != null) {
                data.setRouter_server(serversInfo.getRouter_server());
            }
        }

        AuthModel auth = activeBindResult.getAuth();
        if (auth != null) {
            data.setExpire_in(auth.getExpire_in());
            if (!TextUtils.isEmpty(auth.getAccess_token())) {
                data.setAccess_token(activeBindResult.getAuth().getAccess_token());
            }
            if (!TextUtils.isEmpty(auth.getRefresh_token())) {
                data.setRefresh_token(auth.getRefresh_token());
            }
            if (!TextUtils.isEmpty(auth.getToken_type())) {
                data.setToken_type(auth.getToken_type());
            }
        }

        // If conversion throws, dataObject stays null and the command carries "data":null.
        JSONObject dataObject = null;
        try {
            // Gson serialises the ActivateData, and parsing it back lets c_idt be added as a
            // nested object rather than a string.
            dataObject = new JSONObject(new Gson().toJson(data));
            if (activate != null && activate.getC_idt() != null) {
                dataObject.put("c_idt", activate.getC_idt().toJSONObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // device.getOriginal() is inserted as raw text, so it must already be a JSON value.
        String command = String.format("{\"cmd\":3,\"device\":%s,\"data\":%s}", device.getOriginal(), dataObject);
        // The write and its retries run on their own thread, and the MAC stays in activatingMacs
        // until that task's finally block.
        new Thread(new WriteDeviceTask(this, command, activeBindResult, device)).start();
    }

    public final void activateDevice(WiFiScanDevice device) {
        if (device == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("activateBindDevice device =  ");
        builder.append(device.toString());
        builder.toString();

        // A MAC that is already in flight is ignored without any callback.
        if (activatingMacs.contains(device.getMac())) {
            return;
        }
        // An empty feed id becomes "0" so that Long.parseLong below has a number to parse; a
        // non-numeric one throws, the catch leaves object empty, and the request is sent with body
        // {}.
        if (TextUtils.isEmpty(device.getFeedid())) {
            device.setFeedid("0");
        }

        JSONObject object = new JSONObject();
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("version", "2.0");
            jsonBody.put("sdk_version", device.getJoySdkVersion());
            jsonBody.put("product_uuid", device.getProductuuid());
            // the device id is the MAC with all punctuation removed
            jsonBody.put("device_id", Pattern.compile(
                    "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]")
                    .matcher(device.getMac())
                    .replaceAll("")
                    .trim());
            jsonBody.put("feed_id", Long.parseLong(device.getFeedid()));

            // The serial number is sent as a JSON string inside device_add_info, e.g. the text
            // {"sn":"X1"}, not as a nested object.
            if (!TextUtils.isEmpty(device.getDevSn())) {
                JSONObject addInfo = new JSONObject();
                try {
                    addInfo.put("sn", device.getDevSn());
                } catch (JSONException e) {
                }
                jsonBody.put("device_add_info", addInfo.toString());
            }

            jsonBody.put("is_iot_alpha", device.isIotAlpha());
            if (device.getD_idt() != null) {
                jsonBody.put("d_idt", device.getD_idt().toJSONObject());
            }
            // The whole body is sent as a string under one key, so the server receives
            // {"json":"{...}"}.
            object.put("json", jsonBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetManager.post(ApiUrls.ACTIVATE_DEVICE, object.toString(), new ResponseCallback() {
            @Override
            public void onStart() {
                // Marks the MAC busy once the request starts; the success, error and failure paths
                // below and WriteDeviceTask each remove it.
                activatingMacs.add(device.getMac());
            }

            @Override
            public void onSuccess(String response) {
                StringBuilder sb = new StringBuilder();
                sb.append("activateDevice onSuccess response =  ");
                sb.append(response);
                sb.toString();
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    // Status "0" means the device was activated; the result field holds an
                    // ActiveBindResult, and writeActivateData keeps the MAC busy while it writes
                    // to the device.
                    if ("0".equals(status)) {
                        String result = json.getString("result");
                        ActiveBindResult activeBindResult = new Gson().fromJson(result, ActiveBindResult.class);
                        activeBindResult.toString();
                        writeActivateData(device, activeBindResult);
                    } else {
                        // Any other status frees the MAC and passes the full response text to
                        // onError.
                        activatingMacs.remove(device.getMac());
                        if (mainHandler != null && callback != null) {
                            mainHandler.post(new ErrorNotifier(DeviceActivator.this, device, response));
                        }
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed frees the MAC, but no callback is sent.
                    e.printStackTrace();
                    activatingMacs.remove(device.getMac());
                }
            }

            @Override
            public void onFailure(String response) {
                StrUtils.concatQuietly("activateDevice onFailure response =  ", response);
                activatingMacs.remove(device.getMac());
                if (mainHandler != null && callback != null) {
                    mainHandler.post(new FailureNotifier(DeviceActivator.this, device, response));
                }
            }
        });
    }

    /**
     * Wraps one device in a list with reset false, so an existing feed id is checked rather than
     * cleared; a null device is ignored.
     */
    public void bindDevice(WiFiScanDevice device, BindCallback bindCallback) {
        if (device != null) {
            List<WiFiScanDevice> devices = new ArrayList<>();
            devices.add(device);
            bindDevices(false, devices, bindCallback);
        }
    }

    /**
     * A reset of true clears every feed id, so all devices are activated again. Devices with an
     * empty or "0" feed id are activated, and the others are checked for their bind state. An
     * empty or null list returns before the callback is replaced.
     */
    public void bindDevices(boolean reset, List<WiFiScanDevice> deviceList, BindCallback bindCallback) {
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }

        this.callback = bindCallback;
        List<WiFiScanDevice> needActivate = new ArrayList<>();
        List<WiFiScanDevice> needCheckBind = new ArrayList<>();

        // Iterates over a copy, so the caller's list itself is not traversed while feed ids
        // change.
        for (WiFiScanDevice device : new ArrayList<>(deviceList)) {
            if (reset) {
                device.setFeedid("");
            }
            if (TextUtils.isEmpty(device.getFeedid()) || "0".equals(device.getFeedid())) {
                needActivate.add(device);
            } else {
                needCheckBind.add(device);
            }
        }

        for (WiFiScanDevice device : needActivate) {
            activateDevice(device);
        }

        if (needCheckBind.isEmpty() || needCheckBind.isEmpty()) {
            return;
        }

        // The request carries a single product_uuid, the first non-empty one; for devices with
        // uuids p1 and p2 only p1 is sent.
        String productUuid = "";
        JSONArray feedIds = new JSONArray();
        for (WiFiScanDevice device : needCheckBind) {
            feedIds.put(device.getFeedid());
            if (TextUtils.isEmpty(productUuid)) {
                productUuid = device.getProductuuid();
            }
        }

        Map<String, Object> body = new HashMap<>();
        body.put("feed_id", feedIds);
        body.put("product_uuid", productUuid);
        // BindStatusCallback receives needCheckBind so that it can match the reply entries back to
        // these devices.
        NetManager.post(ApiUrls.GET_BIND_STATUS, body, new BindStatusCallback(this, needCheckBind));
    }

    /**
     * Called after writing to the device fails. It posts the feed id to REMOVE_BIND_AND_AUTH with
     * an empty device_name, and the response is not reported to the BindCallback.
     */
    public final void requestBind(String feedId, String iotAlpha) {
        JSONObject object = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("version", "2.0");
            json.put("device_name", "");
            json.put("feed_id", feedId);
            json.put("is_iot_alpha", iotAlpha);
            object.put("json", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StrUtils.newBuilder("设备绑定请求数据：").append(object.toString()).toString();

        NetManager.post(ApiUrls.REMOVE_BIND_AND_AUTH, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                StrUtils.concatQuietly("removeBindAndAuth onSuccess response + ", response);
            }

            @Override
            public void onFailure(String response) {
                StrUtils.concatQuietly("removeBindAndAuth onFailure response + ", response);
            }
        });
    }
}

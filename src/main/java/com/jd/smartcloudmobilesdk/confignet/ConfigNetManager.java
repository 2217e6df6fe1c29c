/*
 * Runs a Wi-Fi configuration session. startSmartConfig stops any earlier session, starts a config
 * task chosen by config type, and schedules a LAN scan every 3 s for the product's devices. Each
 * scan runs on the timer thread and keeps only devices whose MAC is new this session. It then
 * posts them to the main thread, where onDevicesFound reports them and has ActivateManager
 * activate and bind them. Bind results reach the session callback as a feed id or a failure
 * message. The static methods are one-off cloud queries for bind status and product info.
 */
package com.jd.smartcloudmobilesdk.confignet;

import android.os.Handler;
import android.os.Looper;

import app.http.ApiUrls;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smartcloudmobilesdk.activate.ActivateManager;
import com.jd.smartcloudmobilesdk.activate.BindCallback;
import com.jd.smartcloudmobilesdk.activate.BindResult;
import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.net.ResultCallback;
import com.jd.smartcloudmobilesdk.utils.JLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import smartconfig.task.IdleConfigTask;
import smartconfig.task.LinkListener;
import smartconfig.task.SmartConfigTask;
import smartconfig.task.WifiConfigTask;

/**
 * Wi-Fi configuration of JD devices. startSmartConfig sends the network to un-configured devices
 * with the strategy of the config type (1 one-step, 2 SmartConfig, others none), scans the LAN
 * every 3 s for the product's devices, and activates and binds each new one (ActivateManager).
 * The session's callback hears devices found, devices bound (feed id) and failures.
 */
public class ConfigNetManager {
    public static final String TAG = "ConfigNetManager";
    public static final long SCAN_PERIOD = 3000L;

    /**
     * The running session's strategy. It is stopped, not cleared, by stopSmartConfig.
     */
    public LinkListener configTask;
    public Timer scanTimer;
    public WiFiConfigCallback callback;
    public final ActivateManager activateManager = new ActivateManager();
    /**
     * MACs already reported this session. The timer thread adds to it, and startSmartConfig clears
     * it.
     */
    public final Set<String> knownMacs = new HashSet<>();
    /**
     * Bound to the main looper, so scan results and bind callbacks run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void startSmartConfig(WiFiConfigItem item, WiFiConfigCallback configCallback) {
        // Stops the previous task and timer first so two sessions never broadcast or scan at once.
        stopSmartConfig();
        callback = configCallback;
        // Cleared so a device seen in an earlier session is reported and activated again.
        knownMacs.clear();
        // Type 1 selects WifiConfigTask and type 2 selects SmartConfigTask. Any other value, such
        // as 0 or 3, gets IdleConfigTask, so scanning still runs without any broadcast.
        switch (item.getConfigType()) {
            case 1:
                configTask = new WifiConfigTask();
                break;
            case 2:
                configTask = new SmartConfigTask();
                break;
            default:
                configTask = new IdleConfigTask();
                break;
        }
        configTask.setModel(item);
        configTask.setListener(configCallback);
        configTask.start();

        scanTimer = new Timer();
        // The first scan runs 3 s after start, then one runs every 3 s until stopSmartConfig
        // cancels the timer.
        scanTimer.schedule(new ScanTask(item.getProductUuid()), SCAN_PERIOD, SCAN_PERIOD);
    }

    public synchronized void stopSmartConfig() {
        if (configTask != null) {
            configTask.stop();
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            // Nulled so a second stop does not cancel the same timer again.
            scanTimer = null;
        }
    }

    /**
     * One LAN scan for devices of the product; new ones are reported and activated.
     */
    public class ScanTask extends TimerTask {
        public final String productUuid;

        public ScanTask(String productUuid) {
            this.productUuid = productUuid;
        }

        @Override
        public void run() {
            try {
                JSONObject command = new JSONObject();
                command.put("cmd", 1);
                command.put("productuuid", productUuid);
                // CmdExec returns "" when the command cannot run. The JSONObject parse below then
                // throws and the catch ends this round, so a failed scan costs one period.
                String result = JDSmartConfig.getInstance().CmdExec(command.toString());
                JLog.d(TAG, "scan result = " + result);
                JSONObject json = new JSONObject(result);
                // optString turns a numeric 0 into "0", so the string and the number both count as
                // success.
                if (!"0".equals(json.optString("code"))) {
                    return;
                }
                String devices = json.optString("device");
                List<WiFiScanDevice> list = new Gson().fromJson(devices, new TypeToken<List<WiFiScanDevice>>() {
                }.getType());
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Parsed a second time as raw JSON so device i can keep its own original text.
                // This relies on the Gson list and the array having the same order.
                JSONArray originals = new JSONArray(devices);
                final List<WiFiScanDevice> fresh = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    WiFiScanDevice device = list.get(i);
                    device.setOriginal(originals.optString(i));
                    // The product check comes first and && short-circuits, so another product's
                    // MAC is never recorded. For scans returning [m1, m2 other product, m1] and
                    // then [m1, m3], the new devices are [m1] and then [m3].
                    if (productUuid.equals(device.getProductuuid()) && knownMacs.add(device.getMac())) {
                        fresh.add(device);
                    }
                }
                if (!fresh.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDevicesFound(fresh);
                        }
                    });
                }
            } catch (Exception e) {
                JLog.d(TAG, "scan: " + e);
            }
        }
    }

    public final void onDevicesFound(List<WiFiScanDevice> devices) {
        // Captured once, so bind results for this batch go to the callback of the session that
        // found it, even if a new session replaces the field meanwhile.
        final WiFiConfigCallback sessionCallback = callback;
        if (sessionCallback == null) {
            return;
        }
        sessionCallback.onScanResult(devices);
        // With reset false, devices that already have a feed id are not activated again.
        activateManager.activateBindDevices(false, devices, new BindCallback() {
            @Override
            public void onSuccess(WiFiScanDevice device, BindResult result) {
                if (result != null && result.getBindStatus() == 1) {
                    sessionCallback.onSuccess(result.getFeedId());
                } else {
                    // Any status other than 1, or a null result, is a failure. The message is
                    // BindResult's toString, or "null" for a null result.
                    sessionCallback.onFail(String.valueOf(result));
                }
            }

            @Override
            public void onFailure(WiFiScanDevice device, String error) {
                sessionCallback.onFail(error);
            }

            @Override
            public void onError(WiFiScanDevice device, String response) {
                sessionCallback.onFail(response);
            }
        });
    }

    /**
     * Bind status of the devices with these feed ids (the cloud's answer as received).
     */
    public static void getBindStatus(JSONArray feedIds, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("feed_id", feedIds);
        // Unlike getProductByProductUuid, the callback goes to NetManager unwrapped, so it gets
        // the answer as received.
        NetManager.post(ApiUrls.GET_BIND_STATUS, params, callback);
    }

    /**
     * The product (config_type and the rest) of a product uuid; the callback gets the result.
     */
    public static void getProductByProductUuid(String productUuid, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("product_uuid", productUuid);
        NetManager.post(ApiUrls.PRODUCT_INFO, params, new ResultCallback(callback));
    }

    /**
     * The product's configuration instructions (the cloud's answer as received).
     */
    public static void getProductDesc(String productId, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("product_uuid", productId);
        NetManager.post(ApiUrls.PRODUCT_DESC, params, callback);
    }
}

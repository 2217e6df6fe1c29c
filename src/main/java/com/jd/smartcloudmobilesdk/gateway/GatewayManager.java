/*
 * Adds sub-devices to gateways through two flows. addSubDeviceToGateway polls the LAN on its own
 * Timer until a gateway answers. confirmAddSubdevices chains a cloud device-detail lookup, a
 * lookup of the supported sub-device products, a scan through the controller and a bind of the
 * first device found. Both flows share the single controller and gatewayScanTimer, and stopScan
 * ends both. A flow normally reports onSuccess with the gateway first, then onOperatorSuccess or
 * onFail.
 */
package com.jd.smartcloudmobilesdk.gateway;

import android.app.Activity;
import android.text.TextUtils;

import app.gateway.bind.GatewayController;
import app.gateway.bind.ScanSession;
import app.gateway.bind.ScanTimerTask;
import app.http.ApiUrls;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.net.ResultCallback;
import com.jd.smartcloudmobilesdk.utils.JLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Sub-devices of JD gateways. The scan and the binding chain are GatewayController's
 * (app.gateway.bind); this front adds the gateway lookup in the cloud and the one-call flows the
 * app uses.
 */
public class GatewayManager {
    public static final String TAG = "GatewayManager";

    /**
     * One controller per manager, so startScan, addSubDevice and stopScan act on the same scan
     * state.
     */
    public GatewayController controller = new GatewayController();
    /**
     * Set by addSubDeviceToGateway and cancelled and cleared by stopScan. A later
     * addSubDeviceToGateway overwrites it, so stopScan cancels only the latest timer.
     */
    public Timer gatewayScanTimer;

    /**
     * Events of a gateway flow: the gateway (or sub-device's gateway) found, the operation done
     * (its JSON), or its failure with a code.
     */
    public abstract static class WeakDataWeakSubDevicesCallback {
        /**
         * Has an empty body by default, unlike the two abstract methods, so subclasses may ignore
         * it.
         */
        public void onSuccess(GatewayDevice device) {
        }

        public abstract void onOperatorSuccess(String device);

        public abstract void onFail(int errorCode, String message);
    }

    public void startScan(GatewayDevice device, GatewayScanCallback callback) {
        controller.startScan(device, callback);
    }

    public void addSubDevice(GatewayDevice device, GatewayScanDevice scanDevice, GatewayBindCallback callback) {
        controller.bindDevice(device, scanDevice, callback);
    }

    public void stopScan() {
        // Stops the controller's scan before cancelling the polling timer. A second call only
        // repeats the controller stop, because the timer field is null by then.
        controller.stopScan(true);
        if (gatewayScanTimer != null) {
            gatewayScanTimer.cancel();
            gatewayScanTimer = null;
        }
    }

    /**
     * Looks for gateways on the LAN every 3 s: the first one found is reported with onSuccess and
     * then onOperatorSuccess({"deviceId": its feed id, ...}), and the search ends. The returned task
     * is the search; cancel it to stop.
     */
    public TimerTask addSubDeviceToGateway(final WeakDataWeakSubDevicesCallback callback) {
        // The session carries the stopped flag and the timer that the scan callback below reads
        // and cancels.
        final ScanSession session = new ScanSession("", 0);
        session.timer = new Timer();
        // Kept in the field so stopScan can cancel this search too.
        gatewayScanTimer = session.timer;
        // The same request is sent on every tick, with an empty product uuid.
        String command = "{\"cmd\":2,\"status\":0,\"productuuid\":\"\"}";
        ScanTimerTask task = new ScanTimerTask(session, command, "", new GatewayScanCallback() {
            @Override
            public void onScanResult(List<GatewayScanDevice> list) {
                for (GatewayScanDevice scanDevice : list) {
                    // Skips entries of devtype 2 and everything once stopped. For example, a list
                    // of devtype 2 and then devtype 1 reports the second entry; a later tick that
                    // still delivers a list reports nothing.
                    if (scanDevice.getDevtype() == 2 || session.stopped) {
                        continue;
                    }
                    // The flag is set before the timer is cancelled, so results from a tick
                    // already under way are dropped by the check above.
                    session.stopped = true;
                    session.timer.cancel();
                    GatewayDevice gateway = new GatewayDevice();
                    gateway.setFeed_id(scanDevice.getFeedid());
                    gateway.setProduct_uuid(scanDevice.getProductuuid());
                    // In this flow, device_id holds the MAC, not a cloud id.
                    gateway.setDevice_id(scanDevice.getMac());
                    gateway.setScanDevice(scanDevice);
                    callback.onSuccess(gateway);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("deviceId", scanDevice.getFeedid());
                        json.put("product_uuid", scanDevice.getProductuuid());
                        json.put("mac", scanDevice.getMac());
                        callback.onOperatorSuccess(json.toString());
                    } catch (Exception e) {
                        // By this point onSuccess has already fired, so a caller can see onSuccess
                        // followed by onFail.
                        callback.onFail(-1, e.toString());
                    }
                    // Only the first qualifying device of a list is reported.
                    return;
                }
            }
        });
        // Runs at once and then every 3000 ms until the timer is cancelled.
        session.timer.schedule(task, 0L, 3000L);
        // Cancelling only the returned task stops the polling but leaves the Timer thread alive;
        // stopScan or session.timer.cancel ends it.
        return task;
    }

    /**
     * Adds a sub-device to the bound gateway with this feed id: reads the gateway from the cloud,
     * picks the sub-device product it supports (sub_add_type equal to configType when one is),
     * scans through it for up to 60 s and binds the first device found. Success gives
     * onOperatorSuccess({"device_id": the sub-device's feed id, ...}); a cloud error, a bind error
     * or the end of the scan window give onFail.
     */
    public void confirmAddSubdevices(Activity activity, final String gatewayFeedId, final int configType,
                                     final WeakDataWeakSubDevicesCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("feed_id", gatewayFeedId);
        NetManager.post(ApiUrls.DEVICE_DETAIL, params, new ResultCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String detail) {
                // Maps the detail JSON onto Result; keys missing from the answer leave their parts
                // null, which the next check catches.
                Result result = new Gson().fromJson(detail, Result.class);
                if (result == null || result.getDevice() == null || result.getProduct() == null) {
                    callback.onFail(-1, "gateway " + gatewayFeedId + " not found");
                    return;
                }
                final GatewayDevice gateway = new GatewayDevice();
                gateway.setFeed_id(result.getDevice().getFeed_id());
                gateway.setDevice_id(result.getDevice().getDevice_id());
                gateway.setDevice_name(result.getDevice().getDevice_name());
                // This uuid, taken from the cloud detail, selects the sub-device product list
                // below.
                gateway.setProduct_uuid(result.getProduct().getProduct_uuid());
                getSubDevices(gateway.getProduct_uuid(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String subDevices) {
                        GatewaySubDevice[] supported = new Gson().fromJson(subDevices, GatewaySubDevice[].class);
                        if (supported == null || supported.length == 0) {
                            callback.onFail(-1, "gateway supports no sub-devices");
                            return;
                        }
                        // Falls back to the first product when none matches. For example, with add
                        // types [1, 3], configType 3 picks the second product and configType 2
                        // picks the first.
                        GatewaySubDevice chosen = supported[0];
                        for (GatewaySubDevice sub : supported) {
                            if (sub.getSub_add_type() == configType) {
                                chosen = sub;
                                break;
                            }
                        }
                        gateway.setSubDevice(chosen);
                        // Starts the scan only after the sub-device is set, because the controller
                        // scans for the product held in the gateway.
                        scanAndBind(gateway, callback);
                    }

                    @Override
                    public void onFailure(String message) {
                        // Failures from both cloud calls are reported with code -1.
                        callback.onFail(-1, message);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                callback.onFail(-1, message);
            }
        }));
    }

    public final void scanAndBind(final GatewayDevice gateway, final WeakDataWeakSubDevicesCallback callback) {
        // The gateway is reported before any scan result, so the caller learns which gateway is
        // used even if the scan then fails.
        callback.onSuccess(gateway);
        startScan(gateway, new GatewayScanCallback() {
            @Override
            public void onScanResult(List<GatewayScanDevice> list) {
                // Empty lists are ignored and the scan keeps running.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Binds only the first device of each result list.
                addSubDevice(gateway, list.get(0), new GatewayBindCallback() {
                    @Override
                    public void onSuccess(GatewayScanDevice scanDevice) {
                        // The scan and the polling timer stop before the outcome is reported, on
                        // success and on each failure path.
                        stopScan();
                        try {
                            JSONObject json = new JSONObject();
                            json.put("device_id", scanDevice.getFeedid());
                            json.put("product_uuid", scanDevice.getProductuuid());
                            json.put("mac", scanDevice.getMac());
                            callback.onOperatorSuccess(json.toString());
                        } catch (Exception e) {
                            callback.onFail(-1, e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        stopScan();
                        callback.onFail(-1, msg);
                    }

                    @Override
                    public void onError(GatewayScanDevice device, GatewayBindError error) {
                        stopScan();
                        // -1 stays the code when the error is null, its code is empty, or parsing
                        // fails; a null error also gives a null message.
                        int code = -1;
                        if (error != null && !TextUtils.isEmpty(error.getError_code())) {
                            try {
                                code = Integer.parseInt(error.getError_code());
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        callback.onFail(code, error == null ? null : error.getError_info());
                    }
                });
            }

            @Override
            public void onTimerTick(long total, long remaining) {
                // Fails with -402 once the countdown reaches 0, meaning no device was bound within
                // the scan window.
                if (remaining == 0L) {
                    JLog.d(TAG, "scan window over");
                    callback.onFail(-402, "no sub-device found");
                }
            }
        });
    }

    /**
     * The sub-device products a gateway supports (by its product uuid); the callback gets the
     * JSON list.
     */
    public static void getSubDevices(String gatewayProductUuid, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("product_uuid", gatewayProductUuid);
        // The callback is wrapped in ResultCallback, like the device-detail call, before the
        // request is posted.
        NetManager.post(ApiUrls.GATEWAY_SUB_DEVICES, params, new ResultCallback(callback));
    }

    /**
     * The pairing manual of a product (the cloud's answer as received: result.url, result.content).
     */
    public static void getProductManual(String productId, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        // The callback is passed without a ResultCallback wrapper, so it receives the cloud's
        // answer as received.
        NetManager.post(ApiUrls.PRODUCT_MANUAL, params, callback);
    }
}

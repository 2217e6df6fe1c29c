/*
 * Runs the sub-device bind sequence and reports how it ends. addSubDevice sends cmd 6 through the
 * gateway via AddSubDeviceTask, and a code 0 reply leads to requestBatchActive, which asks the
 * cloud to activate the sub-device. activateDevice then writes the returned activation data to the
 * device with cmd 3, and requestBatchBind registers it under the gateway. Each step starts the
 * next only from its own callback, so the order is fixed. Results reach the single callback field,
 * which must be set before starting, through notifyError, FailureNotifier or notifySuccess, all
 * posted to the main-looper handler.
 */
package app.gateway.bind;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.gateway.ActiveFailed;
import com.jd.smartcloudmobilesdk.gateway.ActiveSucceed;
import com.jd.smartcloudmobilesdk.gateway.GatewayBindCallback;
import com.jd.smartcloudmobilesdk.gateway.GatewayBindError;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.StrUtils;
import app.http.ApiUrls;
import app.codec.BleCodec;
import app.util.Base64Codec;
import app.util.Digest;

public class GatewayBinder {
    /**
     * GatewayController.bindDevice sets this before addSubDevice. Every reporting path checks it
     * before posting and drops the result when it is null.
     */
    public GatewayBindCallback callback;
    /**
     * Network replies and AsyncTask results are all re-posted through this main-looper handler, so
     * the callback is always invoked on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A null device or scan device, or an exception while building the payload, falls through to
     * the generic "202" error at the end. The return after execute is what keeps the normal path
     * from reporting that error.
     */
    public void addSubDevice(GatewayDevice device, GatewayScanDevice scanDevice) {
        if (device != null && scanDevice != null) {
            try {
                // This is the gateway's own scan entry, stored by GatewayController's scan
                // listener. Its fields fill the command's device object.
                GatewayScanDevice host = device.getScanDevice();
                JSONObject d = new JSONObject();
                d.put("version", host.getVersion());
                d.put("mac", host.getMac());
                d.put("ip", host.getIp());
                d.put("port", host.getPort());
                d.put("productuuid", host.getProductuuid());
                d.put("lancon", host.getLancon());
                d.put("trantype", host.getTrantype());
                d.put("feedid", host.getFeedid());
                d.put("devkey", host.getDevkey());
                d.put("dbg", new JSONObject());
                d.put("opt", new JSONObject());
                d.put("devtype", host.getDevtype());
                d.put("protocol", host.getProtocol());
                d.put("parentmac", host.getParentmac());
                d.put("state", host.getState());

                JSONObject data = new JSONObject();
                data.put("mac", scanDevice.getMac());
                // The protocol comes from the sub-device description, which bindDevice forces to
                // 1.
                data.put("protocol", device.getSubDevice().getProtocol());
                data.put("productuuid", scanDevice.getProductuuid());

                // cmd 6: add the sub device through the gateway
                JSONObject payload = new JSONObject();
                payload.put("cmd", 6);
                // The local key is derived from the access key stored for the gateway's feed id.
                // If loading fails it is an empty string, and the command is still sent.
                payload.put("localkey", loadAccessKey(device.getFeed_id()));
                payload.put("device", d);
                payload.put("data", data);

                // JSONObject writes "/" as "\/"; the replace turns those back into plain slashes
                // before the string reaches CmdExec.
                new AddSubDeviceTask(this, scanDevice, device).execute(new String[] {payload.toString().replaceAll("\\\\/", "/")});
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyError(scanDevice, buildErrorFromCode(""));
    }

    /**
     * Reads a stored value under a key made by hashing the feed id plus a fixed suffix,
     * Base64-decodes it, converts the bytes to a String with the default charset and returns the
     * hash of that text. Any exception returns "".
     */
    public final String loadAccessKey(String feedId) {
        try {
            Context context = JDSmartSDK.getInstance().getContext();
            String gatewayDeviceId = Digest.hash(feedId + "access_key");
            String encryptedAccessKey = BleCodec.read(context, gatewayDeviceId, Digest.hash("access_key"), "");
            byte[] data = Base64Codec.decode(encryptedAccessKey);
            return Digest.hash(new String(data));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Does nothing unless every argument is present and succeedList is non-empty. Only the first
     * ActiveSucceed is used here, even when the list holds more.
     */
    public final void activateDevice(GatewayDevice device, GatewayScanDevice scanDevice, List<ActiveSucceed> succeedList) {
        if (device != null && scanDevice != null && succeedList != null && !succeedList.isEmpty()) {
            try {
                JSONObject d = new JSONObject();
                d.put("version", scanDevice.getVersion());
                d.put("mac", scanDevice.getMac());
                d.put("ip", scanDevice.getIp());
                d.put("port", scanDevice.getPort());
                d.put("productuuid", scanDevice.getProductuuid());
                d.put("lancon", scanDevice.getLancon());
                d.put("trantype", scanDevice.getTrantype());
                // The feedid comes from the activation result, not from the scan entry.
                d.put("feedid", succeedList.get(0).getFeed_id());
                d.put("devkey", scanDevice.getDevkey());
                d.put("dbg", new JSONObject());
                d.put("opt", new JSONObject());
                // devtype 2, state 1, an empty psk and devcategory 0 are fixed values rather than
                // copies from the scan entry.
                d.put("devtype", 2);
                d.put("protocol", device.getSubDevice().getProtocol());
                d.put("parentmac", scanDevice.getParentmac());
                d.put("state", 1);
                d.put("psk", "");
                d.put("devcategory", 0);

                JSONObject data = new JSONObject();
                data.put("feedid", succeedList.get(0).getFeed_id());
                data.put("accesskey", succeedList.get(0).getAccess_key());
                // The local key for the sub-device is the hash of its new access key.
                data.put("localkey", Digest.hash(succeedList.get(0).getAccess_key()));
                data.put("server", succeedList.get(0).getServer_ip());
                data.put("joylink_server", succeedList.get(0).getJoylink_server());
                data.put("tcpaes", succeedList.get(0).getAes_server_ip());
                data.put("lancon", scanDevice.getLancon());
                data.put("trantype", scanDevice.getTrantype());
                data.put("mac", scanDevice.getMac());
                data.put("productuuid", scanDevice.getProductuuid());
                data.put("opt", new JSONObject());
                data.put("cloudAuthValue", succeedList.get(0).getCloud_auth_value());

                // cmd 3: write the cloud activation data to the sub device
                JSONObject payload = new JSONObject();
                payload.put("cmd", 3);
                payload.put("device", d);
                payload.put("data", data);
                // requestBatchActive copied c_idt from the batch-active result onto every
                // ActiveSucceed before calling here.
                payload.put("c_idt", succeedList.get(0).getC_idt());

                AsyncTask task = new AsyncTask() {
                    @Override
                    public Object doInBackground(Object[] params) {
                        // Same single-string convention as AddSubDeviceTask: element 0 holds the
                        // cmd 3 payload.
                        String param = ((String[]) params)[0];
                        try {
                            new StringBuilder().append("execActiveDevice exeString = ").append(param).toString();
                            String result = JDSmartConfig.getInstance().CmdExec(param);
                            return result;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        JSONObject object;
                        String result2 = (String) result;
                        if (!TextUtils.isEmpty(result2)) {
                            try {
                                new StringBuilder().append("execActiveDevice result = ").append(result2).toString();
                                object = new JSONObject(result2);
                                String code = object.optString("code");
                                if ("0".equals(code)) {
                                    String mac = object.getString("mac");
                                    String productUuid = object.getString("productuuid");
                                    // The reply must echo the mac and productuuid of the device
                                    // being bound. For example, code 0 with a different mac gives
                                    // the generic "202" error, and a reply missing either field
                                    // makes getString throw, which is reported the same way.
                                    if (scanDevice.getMac().equals(mac) && scanDevice.getProductuuid().equals(productUuid)) {
                                        // The cloud bind request goes out only after the device
                                        // has confirmed the activation.
                                        requestBatchBind(device, scanDevice, succeedList);
                                    } else {
                                        notifyError(scanDevice, buildErrorFromCode(""));
                                    }
                                } else {
                                    notifyError(scanDevice, buildErrorFromCode(code));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyError(scanDevice, buildErrorFromCode(""));
                            }
                        } else {
                            notifyError(scanDevice, buildErrorFromCode(""));
                        }
                    }
                };
                // Slashes are unescaped the same way as in addSubDevice before the payload goes to
                // CmdExec.
                task.execute(new String[] {payload.toString().replaceAll("\\\\/", "/")});
            } catch (JSONException e) {
                e.printStackTrace();
                notifyError(scanDevice, buildErrorFromCode(""));
            }
        }
    }

    /**
     * Posts one batch-activation request listing the given sub-devices under the gateway, and the
     * raw response goes to callback. Null or empty input sends nothing and calls no callback, and
     * so does an exception while building the request.
     */
    public void postBatchActive(GatewayDevice device, List<GatewayScanDevice> scanDevices, ResponseCallback callback) {
        if (device != null && scanDevices != null && !scanDevices.isEmpty()) {
            try {
                JSONObject m = new JSONObject();
                m.put("product_uuid", device.getProduct_uuid());
                m.put("feed_id", device.getFeed_id());
                // d_idt is optional and is included only when the gateway's scan entry carries
                // one.
                if (device.getScanDevice().getD_idt() != null) {
                    m.put("d_idt", device.getScanDevice().getD_idt().toJSONObject());
                }

                JSONArray l = new JSONArray();
                for (GatewayScanDevice scanDevice : scanDevices) {
                    JSONObject v = new JSONObject();
                    v.put("product_uuid", scanDevice.getProductuuid());
                    String macAddress = scanDevice.getMac();
                    // Strips ASCII and full-width punctuation from the MAC to form the device id
                    String pattern = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", because ':' is one
                    // of the listed characters.
                    String replacement = Pattern.compile(pattern).matcher(macAddress).replaceAll("").trim();
                    v.put("device_id", replacement);
                    // Every sub-device is sent with feed_id 0 and empty add info. dev_auth_value
                    // is added only when the scan entry has a non-empty one.
                    v.put("feed_id", 0);
                    v.put("device_add_info", "");
                    if (!TextUtils.isEmpty(scanDevice.getDevAuthValue())) {
                        v.put("dev_auth_value", scanDevice.getDevAuthValue());
                    }
                    l.put(v);
                }

                Map<String, Object> params = new HashMap();
                params.put("main_device", m);
                params.put("devices", l);

                NetManager.post(ApiUrls.GET_BATCH_ACTIVE, params, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts onError to the main thread, or drops the error when the callback is null. The callback
     * field is read again inside run, so the callback set at delivery time is the one that
     * receives it.
     */
    public final void notifyError(GatewayScanDevice scanDevice, GatewayBindError error) {
        if (handler != null) {
            if (this.callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GatewayBinder.this.callback.onError(scanDevice, error);
                    }
                });
            }
        }
    }

    /**
     * Maps a device command code to an error. "" gives "202" with the generic message, "1" to "4"
     * give "101" to "104" with their own messages, and any other number gives "202". For example,
     * "3" becomes "103". A non-numeric code makes parseInt throw NumberFormatException, and the
     * callers catch it as an Exception.
     */
    public final GatewayBindError buildErrorFromCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return new GatewayBindError("202", "添加失败");
        }
        GatewayBindError error = new GatewayBindError();
        String errorInfo;
        switch (Integer.parseInt(code)) {
            case 1:
                error.setError_code("101");
                errorInfo = "此设备已添加";
                break;
            case 2:
                error.setError_code("102");
                errorInfo = "网络异常，请稍后重试";
                break;
            case 3:
                error.setError_code("103");
                errorInfo = "您的报警盒子已达到最大添加数，不能再添加新设备";
                break;
            case 4:
                error.setError_code("104");
                errorInfo = "设备无响应，请重试";
                break;
            default:
                error.setError_code("202");
                errorInfo = "添加失败";
                break;
        }
        error.setError_info(errorInfo);
        return error;
    }

    /**
     * Wraps the one scan device in a list for postBatchActive and routes the cloud reply. A
     * non-empty success_list continues to activateDevice; everything else ends the flow with a
     * success or an error report.
     */
    public final void requestBatchActive(GatewayDevice device, GatewayScanDevice scanDevice) {
        if (device != null && scanDevice != null) {
            List<GatewayScanDevice> scanDeviceList = new ArrayList();
            scanDeviceList.add(scanDevice);
            postBatchActive(device, scanDeviceList, new ResponseCallback() {
                public void onFailure(String response) {
                    StrUtils.concatQuietly("getBatchActive onFailure response = ", response);
                    // A transport failure skips the error mapping and posts the raw response text
                    // to onFailure.
                    if (GatewayBinder.this.handler != null && GatewayBinder.this.callback != null) {
                        GatewayBinder.this.handler.post(new FailureNotifier(GatewayBinder.this, response));
                    }
                }

                public void onSuccess(String response) {
                    GatewayBindError error;
                    StrUtils.concatQuietly("getBatchActive onSuccess response = ", response);
                    try {
                        JSONObject json;
                        // CommonUtil.isSuccess decides whether the reply is read through its
                        // result object or its error object.
                        if (CommonUtil.isSuccess(response)) {
                            JSONObject result = new JSONObject(response).optJSONObject("result");
                            // optString gives "" for a missing list, and Gson returns null for an
                            // empty string. The null checks below rely on that.
                            String failList = result.optString("fail_list");
                            String successList = result.optString("success_list");
                            TypeToken<List<ActiveFailed>> typeToken = new TypeToken<List<ActiveFailed>>() {};
                            Type type = typeToken.getType();
                            Gson gson = new Gson();
                            List<ActiveFailed> failedList = (List<ActiveFailed>) gson.fromJson(failList, type);
                            TypeToken<List<ActiveSucceed>> typeToken2 = new TypeToken<List<ActiveSucceed>>() {};
                            List<ActiveSucceed> succeedList = (List<ActiveSucceed>) gson.fromJson(successList, typeToken2.getType());
                            if (succeedList != null && !succeedList.isEmpty()) {
                                // The c_idt shared by the whole result is copied onto each entry,
                                // so activateDevice can send it with cmd 3.
                                JSONObject cIdt = result.optJSONObject("c_idt");
                                for (ActiveSucceed succeed : succeedList) {
                                    succeed.setC_idt(cIdt);
                                }
                                // The feed id is stored on the scan device in both the success
                                // branch and the failure branch.
                                scanDevice.setFeedid(succeedList.get(0).getFeed_id());
                                GatewayBinder.this.activateDevice(device, scanDevice, succeedList);
                                return;
                            } else if (failedList != null && !failedList.isEmpty()) {
                                scanDevice.setFeedid(failedList.get(0).getFeed_id());
                                // A first failure with code "2042" is reported as success and
                                // skips both activateDevice and requestBatchBind.
                                if ("2042".equals(failedList.get(0).getError_code())) {
                                    GatewayBinder.notifySuccess(GatewayBinder.this, scanDevice);
                                    return;
                                } else if ("1005".equals(failedList.get(0).getError_code())) {
                                    GatewayBinder.this.notifyError(scanDevice, GatewayBinder.this.buildErrorFromFailed(failedList.get(0)));
                                    return;
                                } else {
                                    GatewayBinder.this.notifyError(scanDevice, GatewayBinder.this.buildErrorFromFailed(failedList.get(0)));
                                    return;
                                }
                            } else {
                                GatewayBinder.this.notifyError(scanDevice, GatewayBinder.this.buildErrorFromCode(""));
                                return;
                            }
                        }
                        // When isSuccess is false, the error object's errorCode and errorInfo are
                        // passed on unchanged.
                        json = new JSONObject(response).optJSONObject("error");
                        String errorCode = json.optString("errorCode");
                        String errorInfo = json.optString("errorInfo");
                        error = GatewayBinder.this.buildError(errorCode, errorInfo);
                        GatewayBinder.this.notifyError(scanDevice, error);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed as JSON gives the generic "202" error.
                        GatewayBinder.this.notifyError(scanDevice, GatewayBinder.this.buildErrorFromCode(""));
                    }
                }
            });
        }
    }

    /**
     * Registers each ActiveSucceed entry as a sub-device of the gateway in one bind request. A
     * successful reply counts as success unless fail_list has a first entry with a code other than
     * "2042".
     */
    public final void requestBatchBind(GatewayDevice device, GatewayScanDevice scanDevice, List<ActiveSucceed> succeedList) {
        final GatewayDevice gatewayDevice = device;
        final GatewayScanDevice gatewayScanDevice = scanDevice;
        final List<ActiveSucceed> list = succeedList;
        ResponseCallback responseCallback = new ResponseCallback() {
            public void onFailure(String response) {
                StrUtils.concatQuietly("getBatchBind onFailure response = ", response);
                if (GatewayBinder.this.handler != null && GatewayBinder.this.callback != null) {
                    GatewayBinder.this.handler.post(new FailureNotifier(GatewayBinder.this, response));
                }
            }

            public void onSuccess(String response) {
                GatewayBindError error;
                StrUtils.concatQuietly("getBatchBind onSuccess response = ", response);
                try {
                    JSONObject json;
                    if (CommonUtil.isSuccess(response)) {
                        JSONObject optJSONObject = new JSONObject(response).optJSONObject("result");
                        String failedList = optJSONObject.optString("fail_list");
                        optJSONObject.optString("success_list");
                        TypeToken<List<ActiveFailed>> typeToken = new TypeToken<List<ActiveFailed>>() {};
                        Type type = typeToken.getType();
                        List<ActiveFailed> failedList2 = (List<ActiveFailed>) new Gson().fromJson(failedList, type);
                        if (failedList2 != null) {
                            if (!failedList2.isEmpty()) {
                                // As in activation, a first failure with code "2042" still reports
                                // success.
                                if ("2042".equals(failedList2.get(0).getError_code())) {
                                    GatewayBinder.notifySuccess(GatewayBinder.this, gatewayScanDevice);
                                    return;
                                } else if ("1005".equals(failedList2.get(0).getError_code())) {
                                    GatewayBinder.this.notifyError(gatewayScanDevice, GatewayBinder.this.buildErrorFromFailed(failedList2.get(0)));
                                    return;
                                } else {
                                    GatewayBinder.this.notifyError(gatewayScanDevice, GatewayBinder.this.buildErrorFromFailed(failedList2.get(0)));
                                    return;
                                }
                            }
                        }
                        // Reached when fail_list is missing, empty or parses to null. For example,
                        // "fail_list": [] gives onSuccess.
                        GatewayBinder.notifySuccess(GatewayBinder.this, gatewayScanDevice);
                        return;
                    }
                    json = new JSONObject(response).optJSONObject("error");
                    String errorCode = json.optString("errorCode");
                    String errorInfo = json.optString("errorInfo");
                    error = GatewayBinder.this.buildError(errorCode, errorInfo);
                    GatewayBinder.this.notifyError(gatewayScanDevice, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    GatewayBinder.this.notifyError(gatewayScanDevice, GatewayBinder.this.buildErrorFromCode(""));
                }
            }
        };
        // A null gateway or scan device returns before any request is sent, and a null list also
        // builds nothing.
        if (gatewayDevice != null) {
            if (gatewayScanDevice != null) {
                if (list != null) {
                    try {
                        JSONObject m = new JSONObject();
                        m.put("feed_id", gatewayDevice.getFeed_id());
                        m.put("device_id", gatewayDevice.getDevice_id());
                        m.put("device_name", gatewayDevice.getDevice_name());
                        m.put("product_uuid", gatewayDevice.getProduct_uuid());

                        JSONArray l = new JSONArray();
                        // Each entry keeps its own feed id but shares the mac and product uuid of
                        // the single scan device. Two entries would therefore produce two
                        // sub_devices with the same device_id.
                        for (ActiveSucceed succeed : list) {
                            JSONObject v = new JSONObject();
                            v.put("feed_id", succeed.getFeed_id());
                            v.put("device_id", gatewayScanDevice.getMac());
                            v.put("device_name", "");
                            v.put("product_uuid", gatewayScanDevice.getProductuuid());
                            l.put(v);
                        }

                        Map<String, Object> params = new HashMap();
                        params.put("main_device", m);
                        params.put("sub_devices", l);

                        NetManager.post(ApiUrls.GET_BATCH_BIND, params, responseCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Wraps the server's error code and text unchanged.
     */
    public final GatewayBindError buildError(String errorCode, String errorInfo) {
        return new GatewayBindError(errorCode, errorInfo);
    }

    /**
     * Copies the code, message, feed id and product name from the cloud's failure entry. A null
     * entry gives the generic "202" error.
     */
    public final GatewayBindError buildErrorFromFailed(ActiveFailed failed) {
        if (failed == null) {
            return new GatewayBindError("202", "添加失败");
        } else {
            GatewayBindError error = new GatewayBindError();
            error.setError_code(failed.getError_code());
            error.setError_info(failed.getError_msg());
            error.setFeed_id(failed.getFeed_id());
            error.setProduct_name(failed.getProduct_name());
            return error;
        }
    }

    /**
     * Static helper that takes the binder as an argument. It posts a SuccessNotifier only when
     * both the handler and the callback are set.
     */
    public static void notifySuccess(GatewayBinder tag, GatewayScanDevice scanDevice) {
        if (tag.handler != null && tag.callback != null) {
            tag.handler.post(new SuccessNotifier(tag, scanDevice));
        }
    }
}

/*
 * Routes JSON messages from the H5 page, received through the WebView JavaScript bridge, to cloud
 * requests, local cache reads or the native control listener, and answers through the bridge
 * callback. handle parses each message and first sends any type found in actionUrls as a POST
 * through repository.state, adding product_id and feed_id. It then switches on the remaining
 * types. Replies about the current device are built from repository.result and repository.feedId,
 * so repository must be assigned and loaded before messages arrive. buildDeviceResponse,
 * buildListResponse and buildSubDeviceList produce the status/error/result envelope, which
 * FeedPropertyCallback also uses for other devices.
 */
package app.device.control;

import app.http.ApiUrls;
import app.device.core.storage.BleCodec;

import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager;
import com.jd.smartcloudmobilesdk.devicecontrol.WVJBResponseCallback;
import com.jd.smartcloudmobilesdk.devicecontrol.WebViewJavascriptBridge;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.devicecontrol.model.ResultDevice;
import com.jd.smartcloudmobilesdk.devicecontrol.model.ResultProduct;
import com.jd.smartcloudmobilesdk.net.NetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5桥接处理器 - 处理H5与原生之间的通信
 */
public class BridgeHandler implements WebViewJavascriptBridge.MessageHandler {
    /**
     * Shared device state; handle reads feedId, result, cacheKey and state from it, so it must be
     * assigned before the first message, and feedId must be numeric because several paths parse it
     * with Long.parseLong.
     */
    public DeviceRepository repository;
    /**
     * Receiver for UI actions such as opening URLs, loading, title bar, closing and sharing; every
     * use is null-checked, so with no listener those messages are silently dropped.
     */
    public DeviceControlManager.OnDeviceControlListener controlListener;

    /**
     * Maps a message type to a cloud endpoint for pass-through POSTs; handle checks this map
     * before the switch, so a type listed here never reaches a switch case of the same name.
     */
    public Map<String, String> actionUrls = new HashMap<>();

    /**
     * Registers the fixed set of eleven pass-through actions; a new cloud action of this kind
     * needs only one more put.
     */
    public BridgeHandler() {
        actionUrls.put("getDeviceHistoryData", ApiUrls.GET_DEVICE_HISTORY_DATA);
        actionUrls.put("getIftttInfoByDeviceInfo", ApiUrls.GET_IFTTT_INFO_BY_DEVICE_INFO);
        actionUrls.put("cleanDeviceHistoryData", ApiUrls.CLEAN_DEVICE_HISTORY_DATA);
        actionUrls.put("getKeyUsers", ApiUrls.GET_KEY_USERS);
        actionUrls.put("writeAliasOfKey", ApiUrls.WRITE_ALIAS_OF_KEY);
        actionUrls.put("unbindKeys", ApiUrls.UNBIND_KEYS);
        actionUrls.put("getSmartLockRecords", ApiUrls.GET_SMART_LOCK_RECORDS);
        actionUrls.put("deleteSmartLockRecords", ApiUrls.DELETE_SMART_LOCK_RECORDS);
        actionUrls.put("clearKeysHistory", ApiUrls.CLEAR_KEYS_HISTORY);
        actionUrls.put("getUserId", ApiUrls.GET_USER_ID);
        actionUrls.put("getWifiHistory", ApiUrls.GET_WIFI_HISTORY);
    }

    /**
     * Builds a success reply with status 0 and errorCode 0 for one device. feed_id and id are both
     * set from repository.feedId, while name, uuid and product_id come from the response. The
     * response and its device and product must be non-null, because a NullPointerException is not
     * caught by the JSONException handler.
     */
    public final String buildDeviceResponse(Result response) {

        new JSONObject();
        JSONObject resultJson = new JSONObject();
        JSONObject errorJson = new JSONObject();
        JSONObject response_result = new JSONObject();
        try {
            errorJson.put("errorCode", 0);
            errorJson.put("errorInfo", "");
            resultJson.put("status", 0);
            resultJson.put("error", errorJson);

            response_result.put("feed_id", this.repository.feedId);
            response_result.put("id", this.repository.feedId);
            response_result.put("device_name", response.getDevice().getDevice_name());
            // The key is spelled protocal_type and the value is fixed at 2, the same as in
            // buildSubDeviceList.
            response_result.put("protocal_type", 2);
            // is_master is 0 only when main_sub_type is 2; any other value gives 1, e.g.
            // main_sub_type 1 gives is_master 1.
            response_result.put("is_master", response.getDevice().getMain_sub_type() == 2 ? 0 : 1);
            response_result.put("uuid", response.getProduct().getProduct_uuid());
            response_result.put("product_id", response.getProduct().getProduct_id());

            resultJson.put("result", response_result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put threw, the text still holds whatever fields were added before the exception.
        final String finalResult = resultJson.toString();

        resultJson.toString();
        return finalResult;

    }

    /**
     * Wraps a list in the same success envelope: a null list gives result as an empty string, and
     * an empty list gives []. The method returns an empty string only if building the JSON throws.
     */
    public final String buildListResponse(List jSONList) {

        JSONObject resultJson = new JSONObject();
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("errorCode", 0);
            errorJson.put("errorInfo", "");
            resultJson.put("status", 0);
            resultJson.put("error", errorJson);

            Object result = "";
            if (jSONList != null) {
                // JSONArray(Collection) wraps each element; here the elements are the JSONObjects
                // produced by buildSubDeviceList.
                result = new JSONArray(jSONList);
            }
            resultJson.put("result", result);

            final String finalResult = resultJson.toString();
            return finalResult;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void handle(String data, WVJBResponseCallback wvjbResponseCallback) {
        try {
            JSONObject json = new JSONObject(data);
            // optString gives an empty string when type is absent; that matches no map key and no
            // case, so the message is ignored.
            String type = json.optString("type");
            new StringBuilder().append("**** handle action = ").append(type).toString();

            //优先处理云拓展的url
            if (actionUrls.containsKey(type)) {
                // A missing or non-object data becomes an empty object, so the device identifiers
                // can still be added.
                JSONObject dataObject = json.optJSONObject("data");
                if (dataObject == null) {
                    dataObject = new JSONObject();
                }
                // result is dereferenced without a check, so this path needs a loaded Result;
                // product_id is added only when a product is present.
                if (this.repository.result.getProduct() != null) {
                    dataObject.put("product_id", this.repository.result.getProduct().getProduct_id());
                }

                // feed_id is sent as a number and overwrites any feed_id the page supplied; a
                // non-numeric feedId throws, and the message is dropped by the outer catch.
                dataObject.put("feed_id", Long.parseLong(this.repository.feedId));

                String url = actionUrls.get(type);
                final String parasString = dataObject.toString();
                // The callback is handed to state.post, which makes the request and answers the
                // page.
                this.repository.state.post(wvjbResponseCallback, type, url, parasString);
                return;
            }

            switch (type) {
                case "controlDevice": {
                    // data must parse as a JSON array of commands; any other value throws and no
                    // command is sent.
                    String dataString = json.optString("data");
                    JSONArray affectedStreamJsonArray2 = new JSONArray(dataString);
                    this.repository.controlDevice(type, wvjbResponseCallback, affectedStreamJsonArray2);
                    return;
                }
                case "getSnapshot": {
                    //需要网络
                    JSONObject pullModeData = json.optJSONObject("data");
                    // -100 is the sentinel for "no pullMode", and requestWithPullMode leaves the
                    // field out when it sees it. For example, data {"pullMode":1} sends pullMode
                    // 1, while data without that key sends none.
                    int pullMode = -100;
                    if (pullModeData != null) {
                        if (pullModeData.has("pullMode")) {
                            pullMode = pullModeData.optInt("pullMode");
                        }
                    }

                    // The raw data text is passed as the alternate feed id; requestWithPullMode
                    // uses it only when it is non-empty and differs from feedId.
                    String dataString = json.optString("data");
                    this.repository.requestWithPullMode(pullMode, type, wvjbResponseCallback, dataString);
                    return;
                }
                case "getNetworkType": {
                    //不需要网络
                    String result = this.repository.state.getNetworkType();
                    if (wvjbResponseCallback != null) {
                        wvjbResponseCallback.callback(result);
                    }
                    return;
                }
                case "get":
                case "GET": {
                    //需要网络
                    String url = json.optString("url");

                    // The url is used as given, with no base URL prepended, unlike the POST case.
                    this.repository.state.get(url, wvjbResponseCallback);
                    return;
                }
                case "POST":
                case "post": {
                    //需要网络
                    JSONObject jsonObj2 = json.getJSONObject("data");
                    jsonObj2.put("feed_id", Long.parseLong(this.repository.feedId));
                    // Here url is a path appended to ApiUrls.BASE_URL.
                    String url = ApiUrls.BASE_URL + json.optString("url");
                    final String paramString = jsonObj2.toString();

                    this.repository.state.post(wvjbResponseCallback, type, url, paramString);
                    return;
                }
                case "initDeviceData":
                    //不需要网络: 取本地缓存的当前值
                    final String cacheString = BleCodec.getCache(this.repository.cacheKey);
                    if (wvjbResponseCallback != null) {
                        wvjbResponseCallback.callback(cacheString);
                    }
                    return;
                case "open": {
                    final String urlfull = json.optString("url");
                    // An empty url breaks out of the switch, so no reply is sent.
                    if (TextUtils.isEmpty(urlfull)) {
                        break;
                    } else {

                        String urlSchema = urlfull.substring(0, urlfull.indexOf("//"));
                        if ("http:".equalsIgnoreCase(urlSchema) || "https:".equalsIgnoreCase(urlSchema)) {
                            //http开头的交给监听者打开
                            if (controlListener != null) {
                                controlListener.openUrl(urlfull);
                            }
                            return;
                        } else if ("weLian:".equalsIgnoreCase(urlSchema)) {
                            return;
                        }

                        return;
                    }
                }
                case "openUrl": {
                    if (controlListener != null) {
                        controlListener.openUrl(json.optString("url"));
                    }
                    return;
                }
                case "config":
                    // showOnline true stores status "0" and false stores "1" on the device, and
                    // the same value is copied into state.status, which isOnline reads.
                    if (this.repository.getDevice() != null) {
                        JSONObject jsonObj2 = json.optJSONObject("data");
                        //是否在线的配置，带到结果里去
                        if (jsonObj2.has("showOnline")) {
                            this.repository.getDevice().setStatus(jsonObj2.getBoolean("showOnline") ? "0" : "1");
                            String status = this.repository.getDevice().getStatus();
                            this.repository.state.status = status;
                        }
                    }

                    // The listener gets the raw data text whether or not a device is loaded or
                    // showOnline is present.
                    if (controlListener != null) {
                        controlListener.config(json.optString("data"));
                    }
                    return;
                case "loading":
                    if (controlListener != null) {
                        controlListener.showLoading(json.optBoolean("show"));
                    }
                    return;
                case "addSubDevice":
                    if (controlListener != null) {
                        controlListener.addSubDevice();
                    }
                    return;
                case "jumpSubDevice": {
                    if (controlListener != null) {
                        //刷新相应的子设备
                        controlListener.onRefresh(this.repository.feedId, json.getString("data"));
                    }
                    return;
                }
                case "configActionBar": {
                    if (controlListener != null) {
                        controlListener.configActionBar(json.optString("data"));
                    }
                    return;
                }
                case "closeWindow":
                case "close":
                    if (controlListener != null) {
                        controlListener.finish();
                    }
                    return;
                case "toggle_title": {
                    //隐藏显示子设备头
                    JSONObject dataResult = json.optJSONObject("data");
                    // Only a toggle_value of 0 hides the title; any other value, including the -1
                    // default for a missing key, shows it.
                    boolean toggle_value = dataResult.optInt("toggle_value", -1) == 0 ? false : true;
                    if (controlListener != null) {
                        controlListener.showTitle(toggle_value);
                    }
                    return;
                }
                case "setNavigationBarTitle":
                    if (controlListener != null) {
                        controlListener.setNavigationBarTitle(json.optString("data"));
                    }
                    return;
                case "setNavigationBarRightItem":
                    if (controlListener != null) {
                        controlListener.setNavigationBarRightItem(json.optString("data"));
                    }
                    return;
                case "isOnline": {
                    // An empty data means the current device.
                    String property_FeedId = json.optString("data");
                    if (TextUtils.isEmpty(property_FeedId)) {
                        property_FeedId = this.repository.feedId;
                    }

                    if (wvjbResponseCallback != null) {
                        // The reply's result.status is 1 only when state.status is "1" and 0
                        // otherwise; after a config with showOnline true, state.status is "0", so
                        // this reports 0.
                        String ret_str_hint = String.format("{\"status\": 0,\"error\": null,\"result\": {\"status\":%s}}", "1".equals(this.repository.state.status) ? "1" : "0");

                        try {
                            // Only the current device is answered from state; any other feed id
                            // falls through to the fixed -100 error reply.
                            if (property_FeedId.equals(this.repository.feedId)) {
                                wvjbResponseCallback.callback(new JSONObject(ret_str_hint).toString());
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    String result = "{\"status\": -100,\"error\": {\"errorCode\": -100,\"errorInfo\":\"网络异常，请检查您的网络\"}}";
                    wvjbResponseCallback.callback(result);
                    return;
                }
                case "getDeviceProperty": {
                    // Here feed_id is read from a data object, unlike isOnline and
                    // getSubDevicesProperty, which take data as a plain string.
                    String property_FeedId = "";
                    JSONObject dataJsonObj = json.optJSONObject("data");
                    if (dataJsonObj != null) {
                        property_FeedId = dataJsonObj.optString("feed_id");
                    }
                    // For another device, its detail is fetched from DEVICE_DETAIL, and
                    // FeedPropertyCallback with simplify false turns it into a single-device
                    // reply. The current device is answered from repository.result without a
                    // request.
                    if (!TextUtils.isEmpty(property_FeedId) && !property_FeedId.equals(this.repository.feedId)) {
                        //请求其他设备的属性
                        JSONObject json2 = new JSONObject();
                        json2.put("feed_id", property_FeedId);

                        String url = ApiUrls.DEVICE_DETAIL;
                        NetManager.post(url, json2.toString(), new FeedPropertyCallback(this, false, wvjbResponseCallback));
                    } else {
                        //当前设备，取本地数据
                        if (wvjbResponseCallback != null) {
                            // buildDeviceResponse needs repository.result with a device and a
                            // product, which a completed load supplies.
                            wvjbResponseCallback.callback(buildDeviceResponse(this.repository.result));
                        }
                    }

                    return;
                }
                case "getSubDevicesProperty": {

                    //子设备列表
                    String property_FeedId = json.optString("data");
                    new StringBuilder().append("property_FeedId ").append(property_FeedId).toString();
                    if (!TextUtils.isEmpty(property_FeedId) && !property_FeedId.equals(this.repository.feedId)) {
                        //请求其他设备的子设备列表
                        JSONObject json2 = new JSONObject();
                        json2.put("feed_id", property_FeedId);
                        String url = ApiUrls.DEVICE_DETAIL;
                        NetManager.post(url, json2.toString(), new FeedPropertyCallback(this, true, wvjbResponseCallback));
                    } else {
                        //当前设备，取本地数据
                        String result = buildListResponse(buildSubDeviceList(this.repository.result));
                        if (wvjbResponseCallback != null) {
                            wvjbResponseCallback.callback(result);
                        }
                    }

                    return;
                }
                case "jumpNativePage": {//跳转到原生界面

                    if (controlListener != null) {
                        controlListener.jumpNativePage(json.optString("data"));
                    }
                    return;
                }
                case "shareSTH": { //通知监听者分享
                    if (controlListener != null) {
                        // optJSONObject gives null when data is absent or not an object, and that
                        // null is passed to the listener as is.
                        JSONObject shareJsonObj = json.optJSONObject("data");
                        controlListener.shareSTH(shareJsonObj);
                    }
                    return;
                }
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * Maps each sub device to the same fields as buildDeviceResponse, but here feed_id and id come
     * from each sub device itself. An empty list is returned when result or its sub_devices is
     * null.
     */
    public final List buildSubDeviceList(Result result) {
        List jSONList = new ArrayList<JSONObject>();
        if (result == null || result.getDevice().getSub_devices() == null) {
            return jSONList;
        }

        //取子本地设备列表
        List<Result> list = result.getDevice().getSub_devices();
        for (Result resultSun : list) {
            try {
                JSONObject resultJson = new JSONObject();
                ResultDevice resultDevice = resultSun.getDevice();
                ResultProduct resultProduct = resultSun.getProduct();
                // A missing device or product leaves its keys out, so an entry can be an empty
                // object.
                if (resultDevice != null) {
                    resultJson.put("feed_id", resultDevice.getFeed_id());
                    resultJson.put("id", resultDevice.getFeed_id());
                    resultJson.put("device_name", resultDevice.getDevice_name());
                    resultJson.put("protocal_type", 2);
                    resultJson.put("is_master", resultDevice.getMain_sub_type() == 2 ? 0 : 1);
                }

                if (resultProduct != null) {
                    resultJson.put("uuid", resultProduct.getProduct_uuid());
                    resultJson.put("product_id", resultProduct.getProduct_id());
                }

                jSONList.add(resultJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jSONList;
    }

}

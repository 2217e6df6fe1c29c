/*
 * Connects one device's detail screen to its data and its H5 control page. A DeviceRepository
 * holds the feed's detail, and a WebViewJavascriptBridge with a BridgeHandler hosts the page. The
 * usual order is getDeviceInfo to load the detail, then initH5Data to open the page URL taken from
 * that detail. After that, handlerReceiver passes DeviceService broadcasts for this feed to the
 * page, and destroy asks DeviceService to unsubscribe. The static methods post REST calls through
 * NetManager and use no instance state.
 */
package com.jd.smartcloudmobilesdk.devicecontrol;

import app.cache.CacheStore;
import app.device.control.BridgeHandler;
import app.device.control.DeviceRepository;
import app.http.ApiUrls;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceControlManager {

    // 界面交互接口
    public interface OnDeviceControlListener {

        void showTitle(boolean isShow);

        void showLoading(boolean isShow);

        void onLanStatusChange(int event);

        void jumpNativePage(String option);

        void config(String option);

        void shareSTH(JSONObject option);

        void configActionBar(String option);

        void setNavigationBarTitle(String title);

        void setNavigationBarRightItem(String option);

        void onPageError();

        void toast(String info);

        void notice(String url);

        void alert(String url, WVJBResponseCallback wvjbResponseCallback);

        void finish();

        void openUrl(String url);

        void onRefresh(String feedid, String pin);

        void addSubDevice();
    }

    /**
     * Passed through to DeviceRepository.loadDevice, which reports load progress and the loaded
     * detail through it.
     */
    public interface OnDeviceDataLoadListener {

        void onStart();

        void onFinish();

        void onDetailLoad(Result detail);
    }

    // 依赖的工具类
    public WebViewJavascriptBridge bridge;
    /**
     * Its repository and controlListener fields are set only in initH5Data, not in the
     * constructor.
     */
    public BridgeHandler bridgeHandler;
    // 数据加载者
    public DeviceRepository dataLoader;
    public Activity activity;

    /**
     * The feedId given here becomes dataLoader.feedId, which handlerReceiver and destroy use to
     * match and unsubscribe this device.
     */
    public DeviceControlManager(Activity mActivity, String feedId) {
        activity = mActivity;
        dataLoader = new DeviceRepository(feedId);
        bridge = new WebViewJavascriptBridge(mActivity);
        bridgeHandler = new BridgeHandler();
    }


    /**
     * find Whether there is detailed data cache
     *
     * @return <code>true</code> exist
     */
    public boolean isHasApplyCache() {
        return dataLoader.hasCache;
    }

    /**
     * Get device real-time status and detailed information
     *
     * @param feedId   device Id
     * @param callback device status callback
     */
    public void getDeviceInfo(String feedId, OnDeviceDataLoadListener callback) {
        // Same as the three-argument overload with isOffline fixed to true.
        dataLoader.loadDevice(feedId, true, callback);
    }

    /**
     * find device detailed information
     *
     * @param feedId    device Id
     * @param isOffline is device offline
     * @param callback  data loading call back
     */
    public void getDeviceInfo(String feedId, boolean isOffline, OnDeviceDataLoadListener callback) {
        dataLoader.loadDevice(feedId, isOffline, callback);
    }

    /**
     * 设备名称本地回调修改
     *
     * @param newName 设备名称
     */
    public void changeDeviceName(String newName) {
        DeviceRepository loader = dataLoader;
        // Needs a loaded result with a non-null device, or this throws. It changes only the local
        // copy; editDeviceName makes the server-side change.
        loader.result.getDevice().setDevice_name(newName);
        // 将修改后的详情写回缓存
        CacheStore.save(loader.gson.toJson(loader.result), loader.cacheKey);
    }

    /**
     * 初始化 H5 数据
     *
     * @param webView         承载 H5 页面的 WebView
     * @param controlListener 界面交互回调
     */
    public void initH5Data(WebView webView, OnDeviceControlListener controlListener) {
        // Does nothing when the activity is finishing or the detail has no non-empty H5 URL, and
        // then the bridge handler stays unwired.
        if (!activity.isFinishing()) {
            if (dataLoader.result != null && dataLoader.result.getH5() != null && !TextUtils.isEmpty(dataLoader.result.getH5().getUrl())) {
                bridgeHandler.repository = dataLoader;
                bridgeHandler.controlListener = controlListener;
                bridge.initData(dataLoader.result.getH5().getUrl(), webView, bridgeHandler);
            }
        }
    }

    /**
     * destroy
     */
    public void destroy() {
        // 关闭时取消当前设备状态数据的订阅
        if (activity != null) {
            // The unsubscribe is sent whenever an activity is attached.
            Intent intent = new Intent();
            // Builds an UNSUB_SNAPSHOT start request. DeviceService.sendSnapshotRequest reads the
            // "feed_id" extra and clears D_DETAIL, so later heartbeat replies stop resubscribing.
            intent.setClass(activity, DeviceService.class);
            intent.setAction(DeviceService.UNSUB_SNAPSHOT);
            intent.putExtra("feed_id", dataLoader.feedId);
            activity.startService(intent);
        }
    }

    /**
     * Handles the two local broadcasts from DeviceService.readMsg. MESSAGE_ACTION carries a pushed
     * snapshot in the "snapshot" extra, and INIT_MSG carries the subscribe reply under
     * GET_SUB_SNAPSHOT.
     */
    public void handlerReceiver(Intent intent) {
        String action = intent.getAction();
        if (action.equals(DeviceService.MESSAGE_ACTION)) {
            String msg = intent.getStringExtra("snapshot");
            String payload = null;
            try {
                JSONObject jo = new JSONObject(msg);
                // payload is set only when msg parses as JSON. If parsing throws, payload stays
                // null, so the onReceive call is skipped but the handler call below still gets the
                // raw msg.
                payload = jo.toString();
                JSONObject body = jo.optJSONObject("body");
                // A snapshot for a different feed ends here, and nothing is updated or sent to the
                // page.
                if (!body.optString("feed_id").equals(dataLoader.feedId)) return;
                // 更新我们的数据状态
                JSONObject data = body.optJSONObject("data");
                if (data != null) {
                    JSONObject dt = data.optJSONObject("result");
                    if (dt != null) {
                        if (dataLoader.result.getDevice() != null) {
                            // Writes the status into both the detail and the repository state so
                            // they stay in step. For example, body.data.result.status "1" sets
                            // both to "1".
                            dataLoader.result.getDevice().setStatus(dt.optString("status"));
                            dataLoader.state.status = dataLoader.result.getDevice().getStatus();
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(msg)) {
                if (payload != null) {
                    try {
                        // The payload is inserted as a JavaScript object literal into the call to
                        // the page's global onReceive function.
                        bridge.webView.loadUrl("javascript:onReceive(" + payload + ");");
                    } catch (Exception ignored) {
                    }
                }
                // The raw message also goes to the bridge handler "onDeviceStateChange", even when
                // payload is null.
                bridge.callHandler("onDeviceStateChange", msg);
            }
        } else if (action.equals(DeviceService.INIT_MSG)) {
            // The subscribe reply is only sent to onReceive. Unlike a snapshot, it changes no
            // stored status and calls no bridge handler.
            String msg = intent.getStringExtra(DeviceService.GET_SUB_SNAPSHOT);
            String payload = null;
            try {
                JSONObject jo = new JSONObject(msg);
                payload = jo.toString();
                JSONObject body = jo.optJSONObject("body");
                if (!body.optString("feed_id").equals(dataLoader.feedId)) return;
            } catch (Exception e) {

            }
            if (!TextUtils.isEmpty(msg) && payload != null) {
                try {
                    bridge.webView.loadUrl("javascript:onReceive(" + payload + ");");
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 编辑设备名称
     *
     * @param name     设备名称
     * @param feedId   设备ID
     * @param callback 回调
     */
    public static void editDeviceName(String name, String feedId, final ResponseCallback callback) {
        Map<String, Object> param = new HashMap<>();
        // A non-numeric feedId throws NumberFormatException before any request is sent. Here
        // feed_id is sent as a number, while the time-task, sub-device and snapshot calls send it
        // as a string.
        param.put("feed_id", Long.parseLong(feedId));
        param.put("device_name", name);
        NetManager.post(ApiUrls.EDIT_DEVICE_NAME, param, callback);
    }

    public static void getDeviceList(final ResponseCallback callback) {
        NetManager.post(ApiUrls.DEVICE_LIST, callback);
    }

    public static void unbindDevice(String feedId, String force, final ResponseCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("feed_id", Long.parseLong(feedId));
        // force is sent exactly as the caller passes it, as a string.
        param.put("force", force);
        NetManager.post(ApiUrls.UNBIND_DEVICE, param, callback);
    }

    public static void getDeviceTimeTaskWithFeedId(String feedId, final ResponseCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("feed_id", feedId);
        NetManager.post(ApiUrls.DEVICE_TIME_TASK, param, callback);
    }

    public static void getSubDevices(String feedId, final ResponseCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("feed_id", feedId);
        NetManager.post(ApiUrls.SUB_DEVICES, param, callback);
    }

    /**
     * 获取设备快照
     *
     * @param feedId   设备ID
     * @param callback 回调
     */
    public static void getSnapshotWithFeedId(String feedId, final ResponseCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("feed_id", feedId);
        NetManager.post(ApiUrls.SNAPSHOT, param, callback);
    }
}

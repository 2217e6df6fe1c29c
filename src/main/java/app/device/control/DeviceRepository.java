/*
 * Holds the state of one controlled device: its feed id, the parsed detail Result, cache keys and
 * a DeviceState used for cloud requests. loadDevice must run first. It derives cacheKey and
 * detailKey from keyPrefix and the feed id, may replay cached detail, and requests fresh detail.
 * The success path, handleDeviceDetail, stores the access key, caches the full detail and a
 * reduced snapshot, and notifies the listener. requestWithPullMode and controlDevice build request
 * bodies that DeviceState.post sends, and BridgeHandler reads feedId, result and state directly.
 */
package app.device.control;

import app.device.core.crypto.Base64Codec;
import app.device.core.crypto.Digest;
import app.http.ApiUrls;
import app.device.core.storage.BleCodec;
import app.log.StrUtils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager;
import com.jd.smartcloudmobilesdk.devicecontrol.WVJBResponseCallback;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.devicecontrol.model.ResultDevice;
import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.NetManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备数据仓库 - 管理所有设备相关数据和状态
 */
public class DeviceRepository {
    /**
     * Set by loadDevice; it must be numeric, because requests parse it with Long.parseLong.
     */
    public String feedId;
    public Result result;
    /**
     * Key of the reduced snapshot written by cacheDevice and read by the initDeviceData message;
     * it is copied into state.cacheKey.
     */
    public String cacheKey;
    /**
     * Key of the full serialized Result, which offline loads read back.
     */
    public String detailKey;
    public boolean hasCache;
    public DeviceState state;
    /**
     * Reduced stream list from the last cacheDevice call, holding stream_id and current_value
     * only.
     */
    public JSONArray streams;
    public String keyPrefix;
    public Gson gson;

    public DeviceRepository(String keyPrefix) {
        Arrays.asList("NCN67S", "7TN7Y9");
        this.keyPrefix = keyPrefix;
        this.gson = new Gson();
        this.state = new DeviceState();
    }

    public ResultDevice getDevice() {
        return result != null ? result.getDevice() : null;
    }

    /**
     * 获取属性
     */
    public void requestWithPullMode(final int pullMode, String type, final WVJBResponseCallback wvjbResponseCallback, final String feedIdWithoutPin) {
        JSONObject object = new JSONObject();
        try {
            object.put("feed_id", Long.parseLong(this.feedId));
            object.put("digest", "");
            if (pullMode != -100) {
                object.put("pullMode", pullMode);
            }

            //允许传入其他feed_id查询子设备属性
            if (!TextUtils.isEmpty(feedIdWithoutPin) && !feedIdWithoutPin.equals(this.feedId)) {
                object.put("feed_id", feedIdWithoutPin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.state.post(wvjbResponseCallback, type, ApiUrls.GET_SNAPSHOT, object.toString());
    }

    /**
     * 持久化结果到本地, 缓存起来作为离线数据
     */
    public final void cacheDevice(Result result) {
        final String deviceString = gson.toJson(result);

        JSONObject deviceJsonObject = null;
        try {
            deviceJsonObject = new JSONObject(deviceString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject appinfo = new JSONObject();
            appinfo.put("version_name", AppManager.InstanceHolder.INSTANCE.getVersionName());
            appinfo.put("version_code", AppManager.InstanceHolder.INSTANCE.getVersionCode());
            deviceJsonObject.put("appinfo", appinfo);
        } catch (Exception e) {
        }

        try {
            JSONObject device = deviceJsonObject.getJSONObject("device");
            //清空密钥
            device.put("access_key", "");
            String feedid = device.getString("feed_id");
            device.put("feed_id", feedid);
            //streams只保留stream_id和current_value
            this.streams = deviceJsonObject.optJSONArray("streams");
            if (this.streams != null) {
                JSONArray array = new JSONArray();
                // For example, a stream {stream_id:"s1", current_value:"1", plus other fields} is
                // stored as {stream_id:"s1", current_value:"1"}.
                for (int i = 0; i < this.streams.length(); i++) {
                    JSONObject stream = this.streams.optJSONObject(i);
                    JSONObject streamJson = new JSONObject();
                    streamJson.put("stream_id", stream.opt("stream_id"));
                    streamJson.put("current_value", stream.opt("current_value"));
                    array.put(streamJson);
                }
                this.streams = array;
            }
        } catch (Exception e) {
        }

        BleCodec.putCache(deviceJsonObject.toString(), cacheKey);

        //写入缓存
        this.state.streams = this.streams;
    }

    /**
     * 保存访问密钥到本地
     */
    public final void saveAccessKey(String result) {

        try {
            JSONObject object = new JSONObject(result);
            JSONObject jsonObjDevice = object.optJSONObject("device");
            String accessKey = jsonObjDevice.optString("access_key");
            if (!TextUtils.isEmpty(accessKey)) {
                String accessKeyKeyBase64 = Base64Codec.encode(accessKey.getBytes());

                BleCodec.saveValue(JDSmartSDK.getInstance().getContext(), Digest.hash(feedId + "access_key"), Digest.hash("access_key"), accessKeyKeyBase64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析设备详情响应
     */
    public final void handleDeviceDetail(String responseString, DeviceControlManager.OnDeviceDataLoadListener listener) {
        try {
            JSONObject object = new JSONObject(responseString);
            String resultString = object.optString("result");
            this.result = gson.fromJson(resultString, Result.class);
            if (this.result == null) {
                return;
            }

            //写入本地密钥
            saveAccessKey(resultString);

            final String resultStringNext = gson.toJson(this.result);
            BleCodec.putCache(resultStringNext, detailKey);//持久化结果到本地
            if (listener != null) {
                listener.onDetailLoad(this.result);
            }

            cacheDevice(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下发云端命令
     *
     * @param type                     云端命令类型
     * @param wvjbResponseCallback     回调接口
     * @param affectedStreamJsonArray2 流的可变集合 stream_id value
     */
    public void controlDevice(String type, final WVJBResponseCallback wvjbResponseCallback, JSONArray affectedStreamJsonArray2) {

        StrUtils.newBuilder("controlDevice D: ").append(affectedStreamJsonArray2.toString()).toString();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("feed_id", Long.parseLong(this.feedId));
            paramObject.put("command", affectedStreamJsonArray2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.state.post(wvjbResponseCallback, type, ApiUrls.CONTROL_DEVICE, paramObject.toString());
    }

    /**
     * 加载设备详情: 先用缓存数据, 再向云端请求最新数据
     */
    public void loadDevice(String feedId, boolean isOffline, final DeviceControlManager.OnDeviceDataLoadListener listener) {

        this.feedId = feedId;

        // Both keys must be set before any cache access, because the offline read, cacheDevice and
        // state all use them.
        this.cacheKey = Digest.hash(this.keyPrefix + feedId);
        this.detailKey = Digest.hash(this.keyPrefix + feedId + "_device_detail");
        this.state.cacheKey = this.cacheKey;

        //离线方式时从缓存加载数据
        if (isOffline) {
            Result cached = null;
            try {
                String cache = BleCodec.getCache(this.detailKey);
                if (!TextUtils.isEmpty(cache)) {
                    cached = gson.fromJson(cache, Result.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.result = cached;
        }

        // Replaying held detail gives the listener data at once; onDetailLoad may be called again
        // when the network reply arrives.
        if (this.result != null) {
            //将缓存起来的流信息过滤出来，好立即使用
            cacheDevice(this.result);

            if (listener != null) {
                listener.onDetailLoad(this.result);
            }
        }

        final String filterString = ApiUrls.DEVICE_DETAIL;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", Long.parseLong(feedId));

        // The request is sent whether offline or not, and DeviceDataCallback routes its reply to
        // handleDeviceDetail.
        NetManager.post(filterString, map, new DeviceDataCallback(this, listener));

    }

    /**
     * 同步streams的current_value
     */
    public void persistState(boolean sendCommand) {
        // Only when sendCommand is true and state has streams is the array passed through
        // BleCodec.syncStreams with cacheKey, and the returned array replaces state.streams;
        // otherwise nothing happens.
        if (sendCommand) {
            DeviceState localState = this.state;
            if (!BleCodec.isEmpty(localState.streams)) {
                localState.streams = BleCodec.syncStreams(localState.streams, null, true, localState.cacheKey);
            }
        }
    }

}

/*
 * Implements the ILePlayService binder by keeping an in-memory device list, guarded by
 * mSyncObject, and routing each device request to Jninterface native calls or ServiceAdapter.
 * LeGetDeviceList fills the list from MdnsService, LeSetRemoteIp fills it from a direct HTTP
 * query, and updateDevice also adds to it. LeUnregisterDeviceCallback can empty it. Most device
 * requests first confirm the id is listed and act only when deviceType is 0, returning -1 or null
 * for unknown ids. A type-0 scan sets mScanning and arms a one-shot Timer that later clears it and
 * broadcasts the end of discovery.
 */
package com.pritelor.source.smartlink.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteCallbackList;

import com.pritelor.common.db.LeSharedPreferences;
import com.pritelor.common.utils.HttpUtil;
import com.pritelor.common.utils.LetvLog;
import com.pritelor.common.utils.LetvUtils;
import com.pritelor.source.aidl.DeviceCallback;
import com.pritelor.source.aidl.DeviceInfo;
import com.pritelor.source.aidl.ILePlayService;
import com.pritelor.source.discovery.service.MdnsService;
import com.pritelor.source.smartlink.adapter.ServiceAdapter;
import com.pritelor.source.smartlink.jni.Jninterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ILePlayServiceIm extends ILePlayService.Stub {
    private final String TAG = ILePlayServiceIm.class.getSimpleName();
    /**
     * Guarded by mSyncObject; getDeviceInfo reads it without locking and relies on its caller
     * holding that lock.
     */
    private List<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
    /**
     * Entries are keyed by binder, and RemoteCallbackList drops a callback when its client process
     * dies.
     */
    private RemoteCallbackList<DeviceCallback> mCallbacks = new RemoteCallbackList<DeviceCallback>();
    private Object mSyncObject = new Object();


    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * True from the start of a type-0 scan until ScanDeviceTimer fires or a callback is
     * unregistered; while set, further LeScanDevices calls return at once.
     */
    private boolean mScanning = false;

    private Context mContext = null;
    private Handler mHander = null;

    @Override
    public int LeConnectDevice(String deviceId, String clientId) {
        LetvLog.d(TAG, "LeConnectDevice");
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            LetvLog.d(TAG, "device info is null, connect failed!");
            return -1;
        }
        if (deviceInfo.deviceType == 0) {
            LetvLog.d(TAG, "LeConnectRemoteDevice deviceInfo.deviceHost" + deviceInfo.deviceHost + "deviceInfo.devicePort=" + deviceInfo.devicePort);
            deviceInfo.socket = Jninterface.LeConnectRemoteDevice(deviceInfo.deviceHost, deviceInfo.devicePort);

        }
        LeSharedPreferences.saveLastedDeviceInfo(mContext, clientId, deviceInfo);

        LetvLog.d(TAG, "LeConnectRemoteDevice deviceInfo.socket=" + deviceInfo.socket);
        if (deviceInfo.socket > 0) {
            // On success the phone description is sent for this deviceId over the new link.
            Jninterface.LeSetClientInfo(deviceId, LetvUtils.getPhoneInfo(mContext));
            return 0;
        }

        return -1;
    }

    @Override
    public Bundle LeGetCurrentMediaState(String deviceId) {
        if (!isDeviceExist(deviceId)) {
            return null;
        }
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return null;
        }
        if (deviceInfo.deviceType == 0) {
            String localMpInfo = Jninterface.LeGetMpInfo();
            if (localMpInfo != null) {
                Bundle bundle = new Bundle();
                try {
                    JSONObject locaJsonObject = new JSONObject(localMpInfo);
                    String position = locaJsonObject.getString("DMR_POSITION");
                    String totalTime = locaJsonObject.getString("DMR_TOTALTIME");
                    String state = locaJsonObject.getString("DMR_STATE");
                    String volume = locaJsonObject.getString("DMR_VOLUME");
                    String mute = locaJsonObject.getString("DMR_MUTE");
                    bundle.putString("position", position);
                    bundle.putString("totalTime", totalTime);
                    bundle.putInt("state", Integer.valueOf(state));
                    bundle.putInt("volume", Integer.valueOf(volume));
                    bundle.putInt("mute", Integer.valueOf(mute));
                } catch (JSONException e) {
                    // A missing key stops the copying, and the Bundle is still returned holding
                    // only the keys set before it.
                    e.printStackTrace();
                }
                return bundle;
            }
        }
        return null;
    }

    @Override
    public DeviceInfo LeGetDeviceInfo(String deviceId) {
        DeviceInfo deviceInfo = null;
        synchronized (mSyncObject) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (deviceId.equals(mDeviceList.get(i).deviceId)) {
                    deviceInfo = mDeviceList.get(i);
                    LetvLog.d(TAG, "found device sdk version = " + mDeviceList.get(i).deviceVersion + "app version=" + mDeviceList.get(i).appVersion);
                    break;
                }
            }
        }
        return deviceInfo;
    }

    @Override
    public List<DeviceInfo> LeGetDeviceList(int deviceType) {
        LetvLog.d(TAG, "LeGetDeviceList");
        MdnsService service = MdnsService.getMdnsService();
        if (service != null) {
            synchronized (mSyncObject) {
                mDeviceList.clear();
                List<DeviceInfo> mdnsDeviceList = service.getDeviceList();
                for (int i = 0; i < mdnsDeviceList.size(); i++) {
                    mDeviceList.add(mdnsDeviceList.get(i));
                    LetvLog.d(TAG, "add mdns device device port=" + mdnsDeviceList.get(i).devicePort + "http port=" + mdnsDeviceList.get(i).deviceHttpPort
                            + "device id=" + mdnsDeviceList.get(i).deviceId + "\n");
                }
            }
        }

        return mDeviceList;
    }

    @Override
    public DeviceInfo LeGetLastUsedDevice(String packageName) {
        // Returns the record LeConnectDevice saved under the given key.
        return LeSharedPreferences.getLastUsedDeviceInfo(mContext, packageName);
    }

    @Override
    public String LeGetServerIpAndPort(String deviceId) {
        if (!isDeviceExist(deviceId)) {
            return null;
        }
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return null;
        }
        if (deviceInfo.deviceType == 0) {

            LetvLog.d(TAG, "LeGetServerIpAndPort deviceInfo.deviceHost" + deviceInfo.deviceHost + "deviceInfo.device http Port=" + deviceInfo.deviceHttpPort);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("serverIp", deviceInfo.deviceHost);
                jsonObject.put("serverPort", deviceInfo.deviceHttpPort);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    public int LePushMedia(String deviceId, Uri imageUri, String uriType) {
        if (!isDeviceExist(deviceId)) {
            return -1;
        }
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return -1;
        }
        if (deviceInfo.deviceType == 0) {
            ServiceAdapter.pushMedia(mContext, deviceId, imageUri, uriType);
        }
        return 0;
    }

    @Override
    public int LeRegisterDeviceCallback(DeviceCallback deviceCallback, int deviceType) {
        LetvLog.d(TAG, "LeRegisterDeviceCallback");
        if (deviceCallback != null) {
            mCallbacks.unregister(deviceCallback);
            mCallbacks.register(deviceCallback);
        }
        return 0;
    }

    @Override
    public void LeScanDevices(int deviceType) {
        LetvLog.d(TAG, "LeScanDevices");
        if (deviceType == 0) {
            if (mScanning) {
                LetvLog.d(TAG, "scan device running,return");
                return;
            }
            Intent broadcast = new Intent("android.leplay.intent.action.DISCOVERY_STARTED");
            mContext.sendBroadcast(broadcast);
            if (mHander != null) {
                mHander.sendEmptyMessage(3);
                mHander.sendEmptyMessage(2);
            }
            mScanning = true;
            // Discovery is reported as finished after a fixed delay
            stopScanDeviceTimer();
            startScanDeviceTimer(3 * 1000);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int LeSendBroadcast(String deviceId, Intent intent) {
        if (!isDeviceExist(deviceId)) {
            return -1;
        }
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return -1;
        }
        if (deviceInfo.deviceType == 0) {
            String uri = null;
            if (intent != null) {
                uri = intent.toUri(0);
            }
            ServiceAdapter.sendControlAction(deviceId, "Broadcast", uri, false);
        }
        return 0;
    }

    @Override
    public int LeSendControlAction(String deviceId, String action, Bundle bundle) {
        if (!isDeviceExist(deviceId)) {
            return -1;
        }
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return -1;
        }
        if (deviceInfo.deviceType == 0) {
            ServiceAdapter.sendControlAction(deviceId, action, bundle);
        }
        return 0;
    }

    @Override
    public int LeSendInputText(String deviceId, String inputText) {
        if (!isDeviceExist(deviceId)) {
            return -1;
        }
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return -1;
        }
        if (deviceInfo.deviceType == 0) {
            ServiceAdapter.sendControlAction(deviceId, "InputText", inputText, false);
        }
        return 0;
    }

    @Override
    public int LeSendMessage(String deviceId, String message, int forceBroadcast) {
        if (!isDeviceExist(deviceId)) {
            return -1;
        }
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return -1;
        }
        if (deviceInfo.deviceType == 0) {
            if (forceBroadcast == 0) {
                Jninterface.LeSendMessage(deviceId, message, false);
            } else {
                Jninterface.LeSendMessage(deviceId, message, true);
            }
        }
        return 0;
    }

    @Override
    public String LeSetRemoteIp(String ip) {
        String reqUrl = "http://" + ip + ":" + "8520" + "/" + "GetDeviceInfo";
        String deviceInfo = HttpUtil.doGet(reqUrl, "utf-8", 5 * 1000);
        LetvLog.d(TAG, "LeSetRemoteIp get device info = " + deviceInfo + "reqUrl=" + reqUrl);
        if (deviceInfo == null) {
            return null;
        }
        try {
            JSONObject deviceObject = new JSONObject(deviceInfo);
            String udn = deviceObject.getString("device_id");
            String deviceName = deviceObject.getString("device_name");
            if (isDeviceExist(udn)) {
                return udn;
            }
            DeviceInfo newDeviceInfo = new DeviceInfo(0, udn, deviceName, "", "", ip, 25430, 8520, "");
            synchronized (mSyncObject) {
                mDeviceList.add(newDeviceInfo);
            }
            return udn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public int LeStartActivity(String deviceId, Intent intent) {
        if (!isDeviceExist(deviceId)) {
            return -1;
        }
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return -1;
        }
        if (deviceInfo.deviceType == 0) {
            String uri = null;
            if (intent != null) {
                uri = intent.toUri(0);
            }
            ServiceAdapter.sendControlAction(deviceId, "StartActivity", uri, false);
        }
        return 0;
    }

    @Override
    public int LeStartMirror(String deviceId) {
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return -1;
        }
        int ret = ServiceAdapter.StartMirror(deviceId, mContext, deviceInfo.deviceHost + ":7777");
        return ret;
    }

    @Override
    public int LeStartRvc(String deviceId) {
        DeviceInfo deviceInfo = LeGetDeviceInfo(deviceId);
        if (deviceInfo == null) {
            return -1;
        }
        return ServiceAdapter.StarRvc(deviceId, mContext, deviceInfo.deviceHost);
    }

    @Override
    public int LeStopMirror(String deviceId) {
        return ServiceAdapter.StopMirror(deviceId, mContext);
    }

    @Override
    public int LeStopRvc(String deviceId) {
        return ServiceAdapter.StopRvc(deviceId, mContext);
    }

    @SuppressLint("NewApi")
    @Override
    public int LeUnregisterDeviceCallback(String packageName, DeviceCallback deviceCallback) {
        LetvLog.d(TAG, "LeUnregisterDeviceCallback");
        mCallbacks.unregister(deviceCallback);
        stopScanDeviceTimer();
        mScanning = false;
        DeviceInfo deviceInfo = LeGetDeviceInfo(packageName);
        if (deviceInfo == null) {
            return 0;
        }
        synchronized (mSyncObject) {
            mDeviceList.clear();
        }
        return 0;
    }

    public RemoteCallbackList<DeviceCallback> getCallBacks() {
        return mCallbacks;
    }

    /**
     * Must run before scanning, because LeScanDevices and ScanDeviceTimer use mContext directly.
     * The handler may be null, in which case the scan messages are skipped.
     */
    public void setLePlayServiceContext(Handler hander, Context context) {
        this.mContext = context;
        this.mHander = hander;
    }

    /**
     * Runs once on the Timer's thread after the scan delay; clearing mScanning there lets the next
     * scan start.
     */
    class ScanDeviceTimer extends TimerTask {

        @Override
        public void run() {
            LetvLog.d(TAG, "scan device finished!");
            mScanning = false;
            Intent intent = new Intent("android.leplay.intent.action.DISCOVERY_FINISHED");
            mContext.sendBroadcast(intent);
        }

    }

    private boolean isDeviceExist(String deviceId) {
        // A null id returns false, which keeps callers from reaching LeGetDeviceInfo, where equals
        // would be called on null.
        if (deviceId == null) {
            return false;
        }
        boolean found = false;
        synchronized (mSyncObject) {
            LetvLog.d(TAG, "current deivce list size" + mDeviceList.size());
            // The loop does not stop at the first match, but the result is the same.
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (deviceId.equals(mDeviceList.get(i).deviceId)) {
                    found = true;
                }
            }
        }

        LetvLog.d(TAG, "find Device Exist ? deviceId =" + deviceId + "found=" + found);
        return found;
    }

    /**
     * Unlocked copy of LeGetDeviceInfo's search; its caller, updateDevice, already holds
     * mSyncObject.
     */
    private DeviceInfo getDeviceInfo(String deviceId) {
        DeviceInfo deviceInfo = null;
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (deviceId.equals(mDeviceList.get(i).deviceId)) {
                deviceInfo = mDeviceList.get(i);
                LetvLog.d(TAG, "found device sdk version = " + mDeviceList.get(i).deviceVersion + "app version=" + mDeviceList.get(i).appVersion);
                break;
            }
        }
        return deviceInfo;
    }

    /**
     * Creates the Timer and task only if they are absent, then schedules a single run after
     * interval ms with no repeat.
     */
    private void startScanDeviceTimer(int interval) {
        LetvLog.d(TAG, "startScanDeviceTimer");
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new ScanDeviceTimer();
        }
        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, interval);
        }
    }

    /**
     * A null deviceInfo removes the entry with deviceId. A non-null one is added only if its own
     * deviceId is not already listed, so duplicates are dropped and the deviceId argument is
     * ignored on add. isDeviceExist re-enters mSyncObject, which Java monitors allow for the same
     * thread.
     */
    public void updateDevice(String deviceId, DeviceInfo deviceInfo) {
        LetvLog.d(TAG, "one device be found or removed,device id=" + deviceId);
        synchronized (mSyncObject) {
            if (deviceInfo == null) {
                DeviceInfo info = getDeviceInfo(deviceId);
                if (info != null) {
                    mDeviceList.remove(info);
                }
            } else {
                if (!isDeviceExist(deviceInfo.deviceId)) {
                    mDeviceList.add(deviceInfo);
                }
            }
        }
    }

    /**
     * Timer.cancel drops any pending run, so an unfired ScanDeviceTimer never sends its finished
     * broadcast. Nulling the fields makes the next start build new objects.
     */
    private void stopScanDeviceTimer() {
        LetvLog.d(TAG, "stopScanDeviceTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

}

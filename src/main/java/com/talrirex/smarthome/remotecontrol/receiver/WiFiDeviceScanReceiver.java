/*
 * Receives device broadcasts that carry a DeviceInfo under "device_info". If nothing is selected
 * yet and the device matches the one saved in AppPrefs, it connects to it. For the device-added
 * action it passes the device to each registered callback. The fragments share one instance from
 * getInstance, whose list they add to and remove from.
 */
package com.talrirex.smarthome.remotecontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritelor.source.aidl.DeviceInfo;
import com.talrirex.smarthome.common.utils.LogUtil;
import com.talrirex.smarthome.remotecontrol.device.DeviceManager;
import com.talrirex.smarthome.remotecontrol.util.AppPrefs;
import com.talrirex.smarthome.remotecontrol.tv.TvConnectionManager;

import java.util.ArrayList;
import java.util.List;

public class WiFiDeviceScanReceiver extends BroadcastReceiver {
	private static final String logTag = WiFiDeviceScanReceiver.class.getSimpleName();

	public static WiFiDeviceScanReceiver instance;
	/**
	 * Plain ArrayList iterated in onReceive. Removing a callback from inside onDeviceAdded during
	 * that loop throws ConcurrentModificationException.
	 */
	private List<DeviceAddedCallback> callbacks = new ArrayList<DeviceAddedCallback>();

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized WiFiDeviceScanReceiver getInstance() {
		if (instance == null) {
			instance = new WiFiDeviceScanReceiver();
		}
		return instance;
	}
	
	public void addCallback(DeviceAddedCallback callback) {
		// The contains check makes registration idempotent, so a callback is notified once per
		// broadcast.
		if (!callbacks.contains(callback)) {
			LogUtil.debug(logTag, "添加回调" + callback);
			callbacks.add(callback);
		}
	}

	public void removeCallback(DeviceAddedCallback callback) {
		LogUtil.debug(logTag, "移除回调" + callback);
		callbacks.remove(callback);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DeviceInfo deviceInfo = (DeviceInfo) intent
				.getParcelableExtra("device_info");
		LogUtil.debug(logTag, "The device added is " + deviceInfo.deviceName + " the mCallBackList is " + callbacks.size());
		//自动连接
		DeviceInfo preInfo = AppPrefs.getDeviceInfo();
		// Runs for any action, before the action check. It needs a saved device with the same id
		// and no current selection, so an existing selection is never replaced.
		if(preInfo != null && preInfo.deviceId.equals(deviceInfo.deviceId) && DeviceManager.getInstance().getSelectedDevice() == null){
			LogUtil.debug(logTag, "找到了上次连接的设备,开始连接");
			DeviceManager.getInstance().setSelectedDevice(deviceInfo);
			TvConnectionManager.getInstance(context).postConnectDevice(
					deviceInfo.deviceId);
		}
		
		// Only this action reaches the callbacks. Other actions can still trigger the auto-connect
		// above.
		if (action.equals("com.letv.android.remotecontrol.WIFI_DEVICE_ADDED")) {
			for (DeviceAddedCallback callback : callbacks) {
				callback.onDeviceAdded(deviceInfo);
			}
		}
	}

	public interface DeviceAddedCallback {
		void onDeviceAdded(DeviceInfo deviceInfo);
	}
}

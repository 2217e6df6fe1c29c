/*
 * Reports device identity and network state for request payloads, reading Android system services
 * through the Context held by LeleApp, so LeleApp.init must run first. The device type (PHONE
 * unless set) and a JSON deviceInfo string are set from outside. TV devices prefer values from
 * that JSON, then TvManager, before falling back to the platform's own sources.
 */
package com.synenix.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.synenix.sdk.LeleUtility;

import eui.tv.tvmanager.TvManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LeleDevice {
	/**
	 * unknown
	 */
	public static final int NET_ID_UNKOWN = -1;
	/**
	 * WIFI
	 */
	public static final int NET_ID_WIFI = 1;
	/**
	 * 3G
	 */
	public static final int NET_ID_3G = 2;

	/**
	 * <pre>
	 * 获取设备的网络id(-1,1,2),
	 * -1:unknown, 1:WIFI, 2:3G
	 * </pre>
	 */
	public static int getNetId() {
		// No active network gives NET_ID_UNKOWN, Wi-Fi gives NET_ID_WIFI, and any other active
		// network gives NET_ID_3G.
		ConnectivityManager cm = (ConnectivityManager) LeleApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null)
			return NET_ID_UNKOWN;

		if (network.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_ID_WIFI;

		} else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
		}

		return NET_ID_3G;
	}

	public static boolean isWifiAvailable() {
		ConnectivityManager cm = (ConnectivityManager) LeleApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo network = cm.getActiveNetworkInfo();
		// Unlike getNetId, this also requires the Wi-Fi network to be connected.
		if (null != network && network.getType() == ConnectivityManager.TYPE_WIFI
				&& network.isConnected())
			return true;

		return false;
	}

	/**
	 * 获取 Mac id
	 */
	public static String getMacId() {
		// On a TV the MAC comes from deviceInfo, then TvManager. Otherwise, or if both fail, the
		// Wi-Fi MAC is used with colons removed, and a null address becomes an empty string.
		if (getType() == LeleUtility.DeviceType.TV) {
			String mac = getDeviceInfoProp(MAC);
			if (!TextUtils.isEmpty(mac))
				return mac;

			mac = TvManager.getMac();
			if (mac != null)
				return mac;
		}
		LeleLog.d("LeleDevice", "getMacId wifi mic");
		WifiManager wifiManager = (WifiManager) LeleApp.getContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String res = wifiInfo.getMacAddress();
		return res == null ? "" : res.trim().replaceAll(":", "");
	}

	/**
	 * Keys looked up in the deviceInfo JSON.
	 */
	public static final String SN = "SN";
	public static final String MAC = "MAC";
	public static final String DeviceID = "DeviceID";
	public static final String Model = "Model";

	public static String getDevName() { // DEVICE_NAME
		// The Model key of deviceInfo takes precedence over Build.MODEL.
		String model = getDeviceInfoProp(Model);
		if (!TextUtils.isEmpty(model))
			return model;
		return Build.MODEL;
	}

	private static LeleUtility.DeviceType deviceType = LeleUtility.DeviceType.PHONE;
	private static String deviceInfo = "";

	public static LeleUtility.DeviceType getType() {
		return deviceType;
	}

	public static void setType(LeleUtility.DeviceType type) {
		deviceType = type;
	}

	public static String getDeviceInfo() {
		return deviceInfo;
	}

	public static void setDeviceInfo(String deviceInfo) {
		LeleDevice.deviceInfo = deviceInfo;
	}

	public static String getDeviceInfoProp(String key) {
		// The JSON is parsed on every call. Empty info or key, unparsable JSON and a missing key
		// all give an empty string.
		if ((!TextUtils.isEmpty(deviceInfo)) && !TextUtils.isEmpty(key)) {
			try {
				JSONObject deviceJson = new JSONObject(deviceInfo);
				return deviceJson.optString(key);
			} catch (JSONException e) {
				return "";
			}
		}
		return "";
	}

	public static String getSN() {
		// A TV uses the SN key and then TvManager, and a phone uses the telephony device id. Every
		// other type, or an empty value, falls back to Secure.ANDROID_ID.
		if (deviceType == LeleUtility.DeviceType.TV) {
			String sn = getDeviceInfoProp(SN);
			if (!TextUtils.isEmpty(sn))
				return sn;

			sn = TvManager.getSn();
			if (!Utils.isEmptyString(sn))
				return sn;
		} else if (deviceType == LeleUtility.DeviceType.PHONE) {
			TelephonyManager tm = (TelephonyManager) LeleApp.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			if (!Utils.isEmptyString(deviceId))
				return deviceId;
		}

		ContentResolver cr = LeleApp.getContext().getContentResolver();
		return Secure.getString(cr, Secure.ANDROID_ID);
	}
}

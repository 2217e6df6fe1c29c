/*
 * Saves and restores one DeviceInfo record in a private SharedPreferences file named by the
 * caller's prefix plus "DeviceInfo". The save method writes six keys, and the load method reads
 * the same keys back with defaults, so key names and the file name must stay matched between them.
 */
package com.pritelor.common.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritelor.source.aidl.DeviceInfo;

public class LeSharedPreferences {

	public static DeviceInfo getLastUsedDeviceInfo(Context context,
			String preferencesName) {
		DeviceInfo deviceInfo = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				preferencesName + "DeviceInfo", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {

			// If nothing was saved, the result is still a DeviceInfo, not null, with type 1, empty
			// strings and socket -1.
			int deviceType = sharedPreferences.getInt("DeviceType", 1);

			String deviceId = sharedPreferences.getString("DeviceId", "");

			String deviceName = sharedPreferences.getString("DeviceName", "");

			String deviceVersion = sharedPreferences.getString("DeviceVersion",
					"");

			String appVersion = sharedPreferences.getString("AppVersion", "");

			int socket = sharedPreferences.getInt("Socket", -1);

			deviceInfo = new DeviceInfo(deviceType, deviceId, deviceName,
					deviceVersion, appVersion, socket);

		}

		return deviceInfo;
	}

	public static boolean saveLastedDeviceInfo(Context context,
			String preferencesName, DeviceInfo deviceInfo) {

		// If the context or the record is null, nothing is written and the method returns false.
		if (context != null && deviceInfo != null) {

			SharedPreferences sharedPreferences = context.getSharedPreferences(
					preferencesName + "DeviceInfo", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putInt("DeviceType", deviceInfo.deviceType);

			editor.putString("DeviceId", deviceInfo.deviceId);

			editor.putString("DeviceName", deviceInfo.deviceName);

			editor.putString("DeviceVersion", deviceInfo.deviceVersion);

			editor.putString("AppVersion", deviceInfo.appVersion);
			
			
			editor.putInt("Socket", deviceInfo.socket);
			// commit writes synchronously and reports whether the write reached storage.
			return editor.commit();

		}

		return false;
	}

}

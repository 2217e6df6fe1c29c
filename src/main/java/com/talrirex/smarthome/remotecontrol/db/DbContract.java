/*
 * Holds the content Uris of the three providers, with one nested class per table. Each class
 * implements BaseColumns, so its _ID is "_id", which matches the primary key column that the
 * database helper creates. contentUri addresses the whole table for queries and updates.
 * contentUriDir ends in a slash and is the base to which the providers append a new row id after
 * an insert.
 */
package com.talrirex.smarthome.remotecontrol.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DbContract {

	public static final class DeviceContract implements BaseColumns {
		// provider 中对user_devices表定义
		public static final Uri contentUri = Uri
				.parse("content://com.letv.android.RemoteControl.Device/devices");

		/**
		 * The providers append the row id to this Uri, so row 3 becomes devices/3.
		 */
		public static final Uri contentUriDir = Uri
				.parse("content://com.letv.android.RemoteControl.Device/devices/");
		
		public static final Uri contentUriIdPattern = Uri
				.parse("content://com.letv.android.RemoteControl.Device/devices//#");
		
	}

	public static final class ButtonContract implements BaseColumns {
		// provider 中对custom_button表定义
		public static final Uri contentUri = Uri.parse(
				"content://com.letv.android.RemoteControl.Button/custombuttons");

		public static final Uri contentUriDir = Uri.parse(
				"content://com.letv.android.RemoteControl.Button/custombuttons/");
		
		public static final Uri contentUriIdPattern = Uri.parse(
				"content://com.letv.android.RemoteControl.Button/custombuttons//#");
	}

	public static final class BindDeviceContract implements BaseColumns {
		// provider 中对bind_device表定义
		public static final Uri contentUri = Uri.parse(
				"content://com.letv.android.RemoteControl.BindDevice/bind_device");

		/**
		 * BindDeviceProvider builds the Uri it returns for each new row from this value.
		 */
		public static final Uri contentUriDir = Uri.parse(
				"content://com.letv.android.RemoteControl.BindDevice/bind_device/");
		
		public static final Uri contentUriIdPattern = Uri.parse(
				"content://com.letv.android.RemoteControl.BindDevice/bind_device//#");


	}
}

package com.synenix.sdk;

import android.content.Context;

import com.synenix.common.LeleApp;
import com.synenix.common.LeleDevice;
import com.synenix.common.LeleLog;

/**
 * 类描述： 主要类 提供初始化、释放及设备类型等配置接口
 */

public class LeleUtility {
	
	private static boolean debugMode = false;

	/**
	 * 初始化接口.
	 * 传入Context对象和AppConfig对象(appid、service等的配置信息)
	 * @param context 传入的Context对象.
	 * @param config  appid、service等的配置信息.
	 * @return	错误码, 成功时为ErrorCode.NONE.
	 */
	public static ErrorCode init(Context context, AppConfig config) {
		// A null context or config fails here, so validate() is never called on null.
		if (context == null || config == null) {
			LeleLog.e("LeleUtility", "init error:"+ErrorCode.PARAM_INVALID);
			return ErrorCode.PARAM_INVALID;
		}
		// validate() returns only the first failing check, in a fixed order. LeleApp.init runs
		// only when every check passes.
		ErrorCode error = config.validate();
		if (error != ErrorCode.NONE) {
			LeleLog.e("LeleUtility", "account check error:" + error);
			return error;
		}
			
		return LeleApp.init(context, config);
	}

	
	/**
	 * 释放资源
	 */
	public static void release(){
		LeleApp.release();
	}
	
	/**
	 * 设置设备类型. PHONE(移动设备), TV(电视), VEHICLE(车机)
	 * @param type 设置的设备类型.
	 */
	public static void setDeviceType(DeviceType type) {
		LeleDevice.setType(type);
	}
	
	
	/**
	 * 设置DEBUG模式标志.
	 * @param enable false是关闭, true是开启.
	 */
	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}
	
	
	public enum DeviceType {
		PHONE,
		TV,
		VEHICLE,
	}
		
}

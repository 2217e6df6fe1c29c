/*
 * Holds the credentials and server address the SDK needs at start, plus IoT identifiers kept in
 * static fields that every instance shares. Callers fill an instance through its setters and set
 * the IoT values through the static setters. validate then reports the first missing or malformed
 * value as an ErrorCode. copyFrom moves the four per-instance values between configs; the static
 * values need no copying because all instances already share them.
 */
package com.synenix.sdk;

import com.synenix.common.Utils;

/**
 * 类描述： Appid和服务信息设置类
 */

public class AppConfig {
	
	/**
	 * Static, so the last setIotAppId call applies to every AppConfig; validate returns
	 * EUIOT_APPID_EMPTY_RESULT while it is empty.
	 */
	protected static String  iotAppId;
	protected static String  iotToken;
	protected static String  iotHouseId;
	
	protected static boolean isEnabled = false;
	
	/**
	 * Appkey由用户在语音云服务中创建应用的时候申请
	 */
	public String appKey = null;
	/**
	 * Appid由用户在语音云服务中创建应用的时候申请
	 */
	public String appId = null;
	/**
	 * Appsecret由用户在语音云服务中创建应用的时候申请
	 */
	public String appSecret = null;
	/**
	 * 服务器地址
	 */
	public String serviceUrl = "http://voice.example";
	
	public static void setEnabled(boolean enabled) {
		AppConfig.isEnabled= enabled;
	}

	// APPID
    public static String getIotAppId() 
	{
		return iotAppId;
	}
    
    // TOKEN
	public static String getIotToken() 
	{
		return iotToken;
	}
	
	// HOUSEID
	public static String getIotHouseId() 
	{
		return iotHouseId;
	}
	
	
	public static void setIotAppId(String appId) 
	{
		iotAppId = appId;
	}
    
	public static boolean isEnabled() {
		return isEnabled;
	}
	// TOKEN
	public static void setIotToken(String token) 
	{
		iotToken = token;
	}
	
	// HOUSEID
	public static void setIotHouseId(String houseId) 
	{
		iotHouseId = houseId;
	}
	
	/**
	 * Checks run in a fixed order and the first failure wins: with appId and appKey accepted but
	 * appSecret empty, the result is APPSECRET_MISSING whatever the URL holds, and NONE comes only
	 * when every check passes.
	 */
	ErrorCode validate() {
		if (Utils.isEmptyString(appId))
			return ErrorCode.APPID_MISSING;
		if (!Utils.isNumberString(appId))
			return ErrorCode.APPID_INVALID;
		if (Utils.isEmptyString(appKey))
			return ErrorCode.APPKEY_MISSING;
		if (Utils.isEmptyString(appSecret))
			return ErrorCode.APPSECRET_MISSING;
		if (Utils.isEmptyString(serviceUrl))
			return ErrorCode.UNKNOWN;
		if (!Utils.StringIsURL(serviceUrl))
			return ErrorCode.SERVICEURL_INVALID;
		if(Utils.isEmptyString(iotAppId))
			return ErrorCode.EUIOT_APPID_EMPTY_RESULT;
		if(Utils.isEmptyString(iotToken))
			return ErrorCode.EUIOT_TOKET_EMPTY_RESULT;
		if(Utils.isEmptyString(iotHouseId))
			return ErrorCode.EUIOT_HOUSEID_EMPTY_RESULT;
		return ErrorCode.NONE;
	}

	public void copyFrom(AppConfig config) {
		appId = config.appId;
		appKey = config.appKey;
		appSecret = config.appSecret;
		serviceUrl = config.serviceUrl;
	}	
	
	public void setAppId(String id) {
		appId = id;
	}

	public void setAppKey(String key) {
		appKey = key;
	}
	
	public void setAppSecret(String secret) {
		appSecret = secret;
	}

	/**
	 * Empty input is ignored, so the previous value, at first the default address, stays in place.
	 */
	public void setServiceUrl(String serverUrl) {
		if (!Utils.isEmptyString(serverUrl))
			serviceUrl = serverUrl;
	}

}

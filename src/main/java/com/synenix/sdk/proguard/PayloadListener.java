/*
 * Keeps one AppConfig for this object's whole life and reads its app id, key, secret and service
 * url.
 */
package com.synenix.sdk.proguard;

import com.synenix.sdk.AppConfig;

/**
 * 应用配置：LeleApp 持有的 appid、appkey、appsecret 与服务地址
 */
public class PayloadListener {
	private final AppConfig config = new AppConfig();

	public void setConfig(AppConfig config) {
		// The final field is never replaced; copyFrom updates the held instance.
		this.config.copyFrom(config);
	}

	public String getAppId() {
		return config.appId;
	}

	public String getAppKey() {
		return config.appKey;
	}

	public String getAppSecret() {
		return config.appSecret;
	}

	public String getServiceUrl() {
		return config.serviceUrl;
	}
}

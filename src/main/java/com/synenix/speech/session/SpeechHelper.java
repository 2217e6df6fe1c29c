/*
 * A process-wide singleton that owns one SpeechRecognizer and the SDK setup around it.
 * setCredentials and setServiceUrl must come before init, which reads them and returns the first
 * error it meets. setSessionCallback must come before configure, which restarts the recognizer
 * with fixed parameters and that callback. Since there is one instance, every session shares the
 * recognizer and the last credentials and callback set.
 */
package com.synenix.speech.session;

import android.content.Context;

import com.synenix.common.LeleLog;
import com.synenix.sdk.AppConfig;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.LeleUtility;
import com.synenix.sdk.speech.SpeechRecognizer;
import com.synenix.utils.order.AccountInfo;

class SpeechHelper {
	private static SpeechHelper instance;
	protected boolean logEnabled = false;
	protected String appId;
	protected String appKey;
	protected String appSecret;
	protected String serviceUrl;
	
	public static synchronized SpeechHelper getInstance() {
		if (instance == null) {
			instance = new SpeechHelper();
		}
		return instance;
	}

	private SpeechRecognizer speechEngine = null;
	private int audioSource = 0;
	private ProtocolCallback sessionCallback = null;

	private SpeechHelper() {
		speechEngine = new SpeechRecognizer();
	}

	public ErrorCode init(Context context) {
		// Debug mode is turned on in every call, before the context is even checked.
		LeleUtility.setDebugMode(true);

		if (context == null) {
			LeleLog.e("MobileVoiceHelper", "error:" + ErrorCode.PARAM_INVALID);
			return ErrorCode.PARAM_INVALID;
		}
		
		AccountInfo account = AccountInfo.getInstance();
		
		if (account.loadAccounts(context)) {
			LeleLog.printNecessityLog("MobileVoiceHelper", "加载乐乐账号成功");
		} else {
			LeleLog.e("MobileVoiceHelper", "加载乐乐账号失败！请在assets/LeleAccount.txt文件中填写正确的账户信息。");
			return ErrorCode.CONFIG_MISSING;
		}
		
		LeleUtility.setDeviceType(LeleUtility.DeviceType.PHONE);

		AppConfig config = new AppConfig();
		
		config.setAppId(account.getValue("AppId"));
		config.setAppKey(account.getValue("AppKey"));
		config.setAppSecret(account.getValue("AppSecret"));
		// A URL set through setServiceUrl wins; the account file's ServiceUrl applies only when it
		// is null.
		config.setServiceUrl(serviceUrl != null ? serviceUrl : account.getValue("ServiceUrl"));
		// The credentials go to AppConfig's static setters, not to config: appId as the IoT app
		// id, appKey as the token and appSecret as the house id.
		AppConfig.setIotAppId(appId);
		AppConfig.setIotToken(appKey);
		AppConfig.setIotHouseId(appSecret);
		AppConfig.setEnabled(logEnabled);

		ErrorCode error = LeleUtility.init(context, config);

		if (error != ErrorCode.NONE) {
			LeleLog.e("MobileVoiceHelper", "error:" + error);
			return error;
		}

		return ErrorCode.NONE;
	}

	public void configure() {
		// Each call releases the recognizer before setting parameters and starting it again.
		// audio_source becomes "0" because audioSource keeps its default in this class.
		speechEngine.release();
		speechEngine.setParam("vad_vadenhance_enable", "false");
		speechEngine.setParam("recog_with_spect", "false");
		speechEngine.setParam("vad_enable", "false");
		speechEngine.setParam("recog_type", "recog_discontinous");
		speechEngine.setParam("speech_mode", "0");
		speechEngine.setParam("audio_source", "" + audioSource);
		speechEngine.start(sessionCallback);
	}

	public void setSessionCallback(ProtocolCallback callback) {
		this.sessionCallback = callback;
	}
	
	public void setCredentials(String euiotAppId, String euiotToken, String euiotHouseId, boolean debug) {
		this.appId = euiotAppId;
		this.appKey = euiotToken;
		this.appSecret = euiotHouseId;
		this.logEnabled = debug;
	}

	public void setServiceUrl(String url) {
		this.serviceUrl = url;
	}

	/**
	 * Only calls stop on the recognizer; SpeechSession runs it as its second state step, and
	 * stopEngine's release as its third.
	 */
	public void startEngine() {
		speechEngine.stop();
	}

	public void stopEngine() {
		speechEngine.release();
	}

	public void release() {
		LeleUtility.release();
	}
}

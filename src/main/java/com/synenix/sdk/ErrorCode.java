package com.synenix.sdk;

/**
 * 
 * 错误码
 */
public enum ErrorCode {
	/** VOICEHELPER没有异常.. */
	NONE,
	/** 配置信息无效. */
	PARAM_INVALID,
	/** appid配置为空. */
	APPID_MISSING, APPID_INVALID,
	/** appkey配置为空. */
	APPKEY_MISSING,
	/**
	 * AppConfig.validate returns these codes, but it reports an empty serviceUrl as UNKNOWN rather
	 * than SERVICEURL_INVALID. SpeechWorker reports codes by name(), so renaming a constant
	 * changes the report text.
	 */
	APPSECRET_MISSING, SERVICEURL_INVALID,
	/** VOICEHELPER没有初始化. */
	UTILITY_UNINITIALIZED,
	/** 录音设备无法启动. */
	RECORDER_DEVICE_START_FAILED,
	/** 对于录音设备来说,录制的语音太短. */
	RECORD_VOICE_NOT_ENOUGH,
	/** 加载相关jni库失败. */
	JNILIB_LOAD_FAILED,

	//云识别返回数据解析失败或返回错误码
	CLOUD_RESPONSE_FAILD,
	//云端识别返回数据错误
	CLOUD_RESPONSE_DATA_ERROR,
	//云端识别返回结果为空
	CLOUD_RESPONSE_EMPTY_RESULT,
	//云端请求连接失败
	CLOUD_REQUEST_CONNECT_FAILED,
	//云端请求HTTP超时
	CLOUD_REQUEST_TIME_OUT,
	
	// engine未初始化
	LOCAL_ENGINE_UNINITIALIZED,
	// engine初始化失败
	LOCAL_ENGINE_INIT_FAILED,
	// engine识别失败
	LOCAL_ENGINE_FAILED,
	// engine初始化资源缺失
	LOCAL_ENGINE_INIT_RES_NOT_FOUND,
	// engine初始化资源格式错误
	LOCAL_ENGINE_INIT_RES_FORMAT_ERROR,
	// engine设置词库错误
	LOCAL_ENGINE_DIC_SET_ERROR,
	// 缺少任务配置
	CONFIG_MISSING,
	
	// 合成初始失败
	SYNTH_INIT_FAILED,
	// 返回空数据
	EMPTY_RESULT,
	/**
	 * 硬件设备报错
	 */
	AUDIO_DEVICE_ERROR,
	// 云端识别超过服务超时时间
	CLOUD_REQUEST_RECOG_OUT_TIME,
	//其他错误
	UNKNOWN,
	//丢包错误
	LOST_MIDDLE_PACKAGE,
	// APPID字段为空.
	EUIOT_APPID_EMPTY_RESULT,
	
	// TOKEN字段为空.
	EUIOT_TOKET_EMPTY_RESULT,
	
	// HOUSEID字段为空. 
	EUIOT_HOUSEID_EMPTY_RESULT,
	
}

package com.raltevio.mobile.jsbridge

/**
 * Every field is a nullable var, so any of them may be absent.
 */
data class JSBridgeMessage(
	// 数据
	var data: Any?,

	// Html 端的回调 id
	var callbackId: String?,

	// 处理器 name
	var handlerName: String?,

	var responseId: String?,

	var responseData: Any?)

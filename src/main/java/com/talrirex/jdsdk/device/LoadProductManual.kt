/*
 * Looks up the product identifier and then asks the gateway SDK for that product's manual. On
 * success, the JSON is parsed in a coroutine bound to the callback's handler, and the result is
 * reported as a DeviceConfigDesc. Any gateway error reports code -700.
 */
package com.talrirex.jdsdk.device

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.jd.smartcloudmobilesdk.gateway.GatewayManager
import com.raltevio.elink.handler
import com.raltevio.elink.notifyCallbackError
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.SdkLogger

/**
 * Loads the product manual for a device from the gateway SDK.
 */
internal suspend fun loadProductManual(
	callback: com.raltevio.elink.Callback2<in DeviceConfigDesc>,
	productId: String
) {
	DeviceConfigurator.ensureAuthorized(callback)

	val pid = ProductIdLookup.findProductId(productId)

	GatewayManager.getProductManual(
		pid.toString(),
		DeviceConfigurator.createResponseCallback(
			onSuccess = { response ->
				AsyncUtils.launchWithExceptionHandler(callback.handler()) {
					SdkLogger.printer.debug("getSubDeviceConfigDesc $response")
					AsyncUtils.runWithCallback(true, callback) {
						// A missing or non-string "result", "url" or "content" field makes one of
						// these casts throw.
						val map = Gson()
							.fromJson(response.toString(), Any::class.java) as LinkedTreeMap<*, *>
						val urlRes = map["result"] as LinkedTreeMap<*, *>

						val url = urlRes["url"] as String
						// "<br>" markers become newlines and outer whitespace is trimmed, so
						// "a<br>b " yields "a\nb".
						val replace = (urlRes["content"] as String).replace("<br>", "\n")
						val temp =
							DeviceConfigDesc(url, replace.trim())
						callback.notifyCallbackSuccess(temp)
					}
				}
			},
			onError = { error ->
				callback.notifyCallbackError(-700)
			}
		)
	)
}

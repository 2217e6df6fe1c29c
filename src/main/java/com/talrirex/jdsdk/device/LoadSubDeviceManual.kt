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
 * Loads the content of a specific sub-device manual from the Gateway SDK.
 *
 * @param callback Callback to receive success (DeviceConfigDesc) or failure.
 * @param gatewayProductId Identifier used to look up the supported sub-devices.
 * @param subDeviceUuid The product UUID of the sub-device.
 */
internal suspend fun loadSubDeviceManual(
	callback: com.raltevio.elink.Callback2<in DeviceConfigDesc>,
	gatewayProductId: String,
	subDeviceUuid: String
) {
	DeviceConfigurator.ensureAuthorized(callback)

	val types = DeviceConfigurator.getSupportSubDevices(gatewayProductId)
	// The sub-device is matched by product_uuid, but its product_id is what the manual request
	// sends.
	val subDevice = types.firstOrNull { it.product_uuid == subDeviceUuid }

	if (subDevice != null) {
		GatewayManager.getProductManual(
			subDevice.product_id,
			DeviceConfigurator.createResponseCallback(
				onSuccess = { response ->
					AsyncUtils.launchWithExceptionHandler(callback.handler()) {
						SdkLogger.printer.debug("getSubDeviceConfigDesc $response")
						// The casts below throw if "result", "url" or "content" is absent or has
						// another type.
						AsyncUtils.runWithCallback(true, callback) {
							val map = Gson()
								.fromJson(response.toString(), Any::class.java) as LinkedTreeMap<*, *>
							val urlRes = map["result"] as LinkedTreeMap<*, *>

							val url = urlRes["url"] as String
							// Converts "<br>" tags to newlines, then trims the ends, so "x<br>y "
							// becomes "x\ny".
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
	} else {
		// -701 means the uuid is not among the gateway's supported sub-devices; a failed request
		// reports -700 instead.
		callback.notifyCallbackError(-701)
	}
}

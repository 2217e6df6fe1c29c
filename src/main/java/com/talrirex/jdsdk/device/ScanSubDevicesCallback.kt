/*
 * Resumes a suspended gateway sub-device scan with the list parsed from the "result" field of the
 * JSON response. Parsing happens only when "status" is "0". A null response, any other status, or
 * a null parse resumes the scan with an empty list instead.
 */
package com.talrirex.jdsdk.device

import com.google.gson.Gson
import com.jd.smartcloudmobilesdk.gateway.GatewaySubDevice
import com.talrirex.jdsdk.SdkLogger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONObject

internal class ScanSubDevicesCallback(
	private val continuation: Continuation<List<GatewaySubDevice>>
) : (String?) -> Unit {
	override fun invoke(response: String?) {
		SdkLogger.printer.debug("scanGatewaySubDevices $response")
		var result = emptyList<GatewaySubDevice>()
		if (response != null) {
			SdkLogger.printer.debug(" status ${JSONObject(response).optString("status")}")
			// Only the exact string "0" passes; any other status, such as "1", goes to the warning
			// branch.
			if (JSONObject(response).optString("status").takeIf { it == "0" } != null) {
				val subDeviceTypes = Gson().fromJson(
					JSONObject(response).optString("result"),
					SubDeviceTypes::class.java
				)
				if (subDeviceTypes != null) {
					SdkLogger.printer.debug(subDeviceTypes.sub_device_types.map { it.product_name }
						.toString())
					result = subDeviceTypes.sub_device_types
				} else {
					SdkLogger.printer.warn("scanGatewaySubDevices" + " response parse result fail")
				}
			} else {
				SdkLogger.printer.warn("scanGatewaySubDevices" + " response parse status fail")
			}
		} else {
			SdkLogger.printer.warn("scanGatewaySubDevices" + " response is null")
		}
		continuation.resume(result)
	}
}

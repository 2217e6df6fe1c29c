/*
 * On a scan error, the error text is ignored and the suspended caller is resumed with an empty
 * sub-device list.
 */
package com.talrirex.jdsdk.device

import com.jd.smartcloudmobilesdk.gateway.GatewaySubDevice
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ScanSubDevicesErrorCallback(
	private val continuation: Continuation<List<GatewaySubDevice>>
) : (String?) -> Unit {
	override fun invoke(error: String?) {
		val result = emptyList<GatewaySubDevice>()
		continuation.resume(result)
	}
}

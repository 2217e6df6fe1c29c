package com.raltevio.elink.impl

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.ErrorFactory
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.elink.utils.AsyncUtils

internal class DeviceCallbackSuspendLambda(
    private val onFailure: (error: Int) -> Unit,
    private val onSuccess: (deviceId: String?) -> Unit,
    private val deviceId: String?,
    private val productKey: String,
    private val manufacturer: ProductManufacturer?,
    private val productName: String?,
    private val imageUrl: String?
) {
    operator fun invoke() {
        val call = object : RoomRequest {
            override fun onRequestDone() {
                // Reports the deviceId given at construction, which may be null.
                onSuccess.invoke(deviceId)
            }

            override fun onError(errorCode: Int) {
                // onFailure gets the value mapped through ErrorFactory with an empty message, not
                // the raw errorCode.
                onFailure.invoke(ErrorFactory.create(errorCode, ""))
            }
        }

        AsyncUtils.launchDefault(DeviceStatusWorker(call, null,  this))
    }
}

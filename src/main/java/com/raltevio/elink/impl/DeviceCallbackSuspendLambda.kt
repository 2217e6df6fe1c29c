/*
 * Wraps the two function callbacks in a RoomRequest and starts a DeviceStatusWorker with it
 * through AsyncUtils.launchDefault, so invoke returns without waiting for the worker. On
 * completion, onSuccess receives the deviceId given at construction. On error, ErrorFactory turns
 * the error code into an ElinkError with an empty message and passes it to onFailure.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ErrorFactory
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.elink.utils.AsyncUtils

internal class DeviceCallbackSuspendLambda(
    private val onFailure: (error: ElinkError) -> Unit,
    private val onSuccess: (deviceId: String?) -> Unit,
    private val deviceId: String,
    private val typeId: String,
    private val manufacturer: ProductManufacturer,
    private val houseId: String,
    private val roomId: String?
) {
    operator fun invoke() {
        val call = object : RoomRequest {
            override fun onRequestDone() {
                // Reports the deviceId given at construction.
                onSuccess.invoke(deviceId)
            }

            override fun onError(errorCode: Int) {
                onFailure.invoke(ErrorFactory.createError(errorCode, ""))
            }
        }

        AsyncUtils.launchDefault { DeviceStatusWorker(call, deviceId, typeId, manufacturer, houseId, roomId) }
    }
}

/*
 * Sends a device ordering to the server. Each map entry becomes a JSON object with elinkId taken
 * from the key and position from the value, and the list goes to syncDeviceOrder as a JSON array
 * in a blocking call. The outcome is stored in one ELinkResult, either as parsed data or as an
 * error code: the HTTP status, the server code, -4, -5, -3 or -6. A non-zero error goes to
 * notifySdkError.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import com.raltevio.elink.utils.toJson
import java.net.SocketTimeoutException

class DeviceListFetchLambda(
    private val callback: RoomRequest,
    private val sortedDeviceIds: Map<String, Any>
) {
    operator fun invoke() {
        val resultHolder = ELinkResult<Any>(null)
        try {
            val call = ApiClient.deviceService
                .syncDeviceOrder(sortedDeviceIds.map { entry ->
                    JsonMapBuilder().put("elinkId", entry.key)
                        .put("position", entry.value).toJsonTree()
                }.toJson())
            val resp = call.execute()
            if (resp.isSuccessful) {
                val responseDTO = resp.body() as? ResponseDTO
                if (responseDTO == null) {
                    // A body that is missing or is not a ResponseDTO is recorded as -4.
                    AsyncUtils.runBlock(DeviceListNegativeFourCallback(resultHolder))
                } else if (responseDTO.isSuccess) {
                    val gson =  responseDTO.gsonOf()
                    val parsedData = gson?.fromJson<Any?>(
                        responseDTO.resultJson,
                        object : TypeToken<Any?>() {}.type
                    )
                    if (parsedData != null) {
                        resultHolder.data = parsedData
                    } else {
                        // Covers both a null Gson from gsonOf and a parse that returns null.
                        AsyncUtils.runBlock(DeviceListNegativeFiveCallback(resultHolder))
                    }
                } else {
                    resultHolder.error = responseDTO.error.code
                }
            } else {
                resultHolder.error = resp.code()
            }
        } catch (e: SocketTimeoutException) {
            resultHolder.error = -3
        } catch (e: Exception) {
            e.printStackTrace()
            resultHolder.error = -6
        }

        // Zero counts as no error. Success is then reported only if data was set, so a zero error
        // with null data reports nothing.
        resultHolder.error.takeIf { it != 0 }?.let { error ->
            callback.notifySdkError(error)
        } ?:  AsyncUtils.runBlock { DeviceListEmptyResultCallback(callback, resultHolder)() }
    }
}

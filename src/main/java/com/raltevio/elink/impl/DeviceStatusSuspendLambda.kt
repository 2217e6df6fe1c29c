/*
 * Asks the server, through isDeviceBound in a blocking call, about deviceId, and reports the
 * outcome to the RoomRequest. Results are stored in one ELinkResult, either as the parsed
 * resultJson or as an error code. The codes are the HTTP status, the server's code, -4 when the
 * body is not a ResponseDTO, -5 when Gson is absent or parsing yields null, -3 on a socket
 * timeout, or -6 for any other exception.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.DeviceIdRequestDTO
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

class DeviceStatusSuspendLambda(
    private val callback: RoomRequest,
    private val deviceId: String
) {
    operator fun invoke() {
        val resultHolder = ELinkResult<Any>(null)
        try {
            val call = ApiClient.deviceService
                .isDeviceBound(DeviceIdRequestDTO(deviceId))
            val resp = call.execute()
            if (resp.isSuccessful) {
                val responseDTO = resp.body() as? ResponseDTO
                if (responseDTO == null) {
                    AsyncUtils.runBlock(DeviceStatusNegativeFourCallback(resultHolder))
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
                        AsyncUtils.runBlock(DeviceStatusNegativeFiveCallback(resultHolder))
                    }
                } else {
                    resultHolder.error = responseDTO.error.code
                }
            } else {
                resultHolder.error = resp.code()
            }
        } catch (e: SocketTimeoutException) {
            // Matched before the general Exception handler, which would otherwise record a timeout
            // as -6.
            resultHolder.error = -3
        } catch (e: Exception) {
            e.printStackTrace()
            resultHolder.error = -6
        }
        // A non-zero error goes to notifySdkError. With zero, DeviceStatusEmptyResultCallback
        // reports success only if data was stored.
        resultHolder.error.takeIf { it != 0 }?.let { error ->
            callback.notifySdkError(error)
        } ?:  AsyncUtils.runBlock { DeviceStatusEmptyResultCallback(callback, resultHolder)() }
    }
}

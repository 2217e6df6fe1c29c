/*
 * Performs a blocking bind request and reports the outcome to a RoomRequest callback, first
 * recording parsed data or a numeric error code in an ELinkResult. Every failure is caught and
 * mapped to a code rather than thrown: -4 for a missing body, -5 for a null parse, the server's
 * code, the HTTP status, -3 for a timeout and -6 for any other exception.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.BindRequestDTO
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

fun DeviceStatusWorker(
    callback: RoomRequest,
    deviceId: String,
    typeId: String,
    manufacturer: ProductManufacturer,
    houseId: String,
    roomId: String?
) {

    val result = ELinkResult<Any>(null)

    try {
        val response = ApiClient.deviceService.bindApp(
            BindRequestDTO(
                deviceId,
                typeId,
                manufacturer.key,
                houseId,
                roomId
            )
        ).execute()

        if (response.isSuccessful) {
            val body = response.body() as? ResponseDTO
            if (body == null) {
                AsyncUtils.runBlock {
                    result.error = -4
                }
            } else if (body.isSuccess) {
                val data = body.gsonOf()?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                if (data != null) {
                    result.data = data
                } else {
                    AsyncUtils.runBlock {
                        result.error = -5
                    }
                }
            } else {
                result.error = body.error.code
            }
        } else {
            result.error = response.code() // HTTP错误
        }

    } catch (e: SocketTimeoutException) {
        result.error = -3 // 超时错误
    } catch (e: Exception) {
        e.printStackTrace()
        result.error = -6 // 系统异常
    }

    val error = result.error
    // Success is reported only when error is 0 and data is non-null. For example, HTTP 401 reaches
    // notifySdkError(401) directly, while the success notification goes through
    // AsyncUtils.runBlock.
    if (error != 0) {
        callback.notifySdkError(error)
    } else {
        AsyncUtils.runBlock {
            if (result.data != null)
                callback.notifySdkSuccess()
        }
    }
}

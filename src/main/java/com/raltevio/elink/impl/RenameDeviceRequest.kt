/*
 * Renames a device within a house and, on success, reports the resultDeviceId the caller supplied,
 * not anything read from the reply. The request body is a JSON tree of houseId, elinkId (from
 * deviceId) and aliasName. The blocking call runs inside AsyncUtils.runWithCallback, and every
 * failure is turned into an SdkErrorException carrying only a code.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import java.net.SocketTimeoutException

internal class RenameDeviceRequest(
    private val toMain: Boolean,
    private val callback: Callback2<String>,
    private val houseId: String,
    private val deviceId: String,
    private val aliasName: String,
    private val resultDeviceId: String
) {
    operator fun invoke() {
        AsyncUtils.runWithCallback(toMain, callback) {
            try {
                val response = ApiClient.deviceService.renameDevice(
                    JsonMapBuilder().put("houseId", houseId)
                        .put("elinkId", deviceId)
                        .put("aliasName", aliasName).toJsonTree()
                ).execute()
                if (!response.isSuccessful) {
                    // The HTTP status becomes the error code, and the catch below discards this
                    // message.
                    throw SdkErrorException(response.code(), "Http错误${response.code()}")
                } else {
                    val r1 = response.body()
                    // A null or non-ResponseDTO body gives -4, and a failed envelope passes on the
                    // server's code.
                    if (r1 is ResponseDTO) {
                        if (!r1.isSuccess) {
                            throw SdkErrorException(r1.error.code, r1.error.message)
                        } else {
                            val gson = r1.gsonOf()
                            // The result is parsed as any type, and a null gsonOf or a null parse
                            // gives -5.
                            gson?.fromJson<Any?>(r1.resultJson, object : TypeToken<Any?>() {}.type)
                                ?: throw SdkErrorException(-5)

                        }
                    } else {
                        throw SdkErrorException(-4)
                    }
                }
            } catch (e: SdkErrorException) {
                // Only the error code is passed on, the message is dropped
                throw SdkErrorException(e.errorCode)
            } catch (e: SocketTimeoutException) {
                e.printStackTrace()
                // A timeout maps to -3, and any other exception, parse errors included, maps to
                // -6.
                throw SdkErrorException(-3)
            } catch (e: Exception) {
                e.printStackTrace()
                throw SdkErrorException(-6)
            }

            // Reached only when the try completes without throwing.
            callback.notifyCallbackSuccess(resultDeviceId)
        }
    }
}

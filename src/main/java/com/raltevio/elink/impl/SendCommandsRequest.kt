/*
 * Sends a batch of attribute writes to one device and reports resultDeviceId to the callback once
 * the server accepts them. Each map entry becomes one name/value KeyValuePair in a
 * DeviceOperateRequestDTO, in the map's iteration order, and an empty map sends an empty list. The
 * blocking call runs inside AsyncUtils.runWithCallback, and each failure is mapped to an
 * SdkErrorException code.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.DeviceOperateRequestDTO
import com.raltevio.elink.http.KeyValuePair
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

internal class SendCommandsRequest(
    private val toMain: Boolean,
    private val callback: Callback2<String>,
    private val deviceId: String,
    private val cmds: Map<String, String>,
    private val resultDeviceId: String
) {


    operator fun invoke() {
        AsyncUtils.runWithCallback(toMain, callback) {
            val r = try {
                val response = ApiClient.deviceService.operateDevice(
                    DeviceOperateRequestDTO(
                        did = deviceId,
                        attrs = cmds.entries.map { KeyValuePair(name = it.key, value = it.value) }
                    )
                ).execute()
                if (!response.isSuccessful) {
                    // The HTTP status is used as the code, and the message is dropped by the catch
                    // below.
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
                            // The result must parse as a String: a null gsonOf or a null parse
                            // gives -5, and a parse exception falls through to -6.
                            gson?.fromJson<String>(r1.resultJson, object : TypeToken<String>() {}.type)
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
                // Timeouts get their own code, separate from the generic -6.
                throw SdkErrorException(-3)
            } catch (e: Exception) {
                e.printStackTrace()
                throw SdkErrorException(-6)
            }

            // Reached only if no exception escaped the try.
            callback.notifyCallbackSuccess(resultDeviceId)
        }
    }
}

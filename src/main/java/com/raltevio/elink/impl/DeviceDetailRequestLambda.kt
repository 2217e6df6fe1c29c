/*
 * Loads a device profile for outer.deviceId with a blocking HTTP call. It checks the HTTP status
 * and the ResponseDTO success flag, parses resultJson into DeviceProfileRespDTO with the
 * response's Gson, and hands its profile to outer.callback. Every failure leaves as an
 * SdkErrorException carrying one of these codes: the HTTP status, the server error code, -4 when
 * the body is not a ResponseDTO, -5 when Gson is absent or parsing yields null, -3 on a socket
 * timeout, or -6 for anything else.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.DeviceIdRequestDTO
import com.raltevio.elink.http.DeviceProfileDTOs
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifyCallbackSuccess
import java.net.SocketTimeoutException

class DeviceDetailRequestLambda(private val outer: DeviceDetailSuspendLambda) :
    Function0<Unit> {
    override fun invoke() {
        val parsedResp = try {
            val call = ApiClient.deviceService
                .getDeviceProfile(DeviceIdRequestDTO(outer.deviceId))
            val resp = call.execute()
            if (!resp.isSuccessful) {
                throw SdkErrorException(resp.code(), "Http错误" + resp.code())
            }

            val responseDTO = resp.body() as? ResponseDTO
                ?: throw SdkErrorException(-4)
            if (!responseDTO.isSuccess) {
                throw SdkErrorException(responseDTO.error.code, responseDTO.error.message)
            }

            responseDTO.gsonOf()?.fromJson<DeviceProfileDTOs.DeviceProfileRespDTO?>(
                responseDTO.resultJson,
                object : TypeToken<DeviceProfileDTOs.DeviceProfileRespDTO?>() {}.type
            ) ?: throw SdkErrorException(-5)
        } catch (e: SdkErrorException) {
            // The exception is rebuilt with only its code, so the message is not passed on.
            throw SdkErrorException(e.errorCode)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw SdkErrorException(-3)
        } catch (e: Exception) {
            e.printStackTrace()
            throw SdkErrorException(-6)
        }

        // This runs outside the try, so an exception thrown by the callback is not mapped to an
        // error code.
        outer.callback.notifyCallbackSuccess(parsedResp.profile)
    }
}

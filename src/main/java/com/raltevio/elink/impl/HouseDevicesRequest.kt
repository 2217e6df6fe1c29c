/*
 * Fetches the devices of one house and hands them to the callback sorted. The blocking request
 * runs inside AsyncUtils.runWithCallback, which also receives toMain and the callback. Any HTTP,
 * envelope or parse failure becomes an SdkErrorException code, and only a parsed list reaches
 * notifyCallbackSuccess.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.HouseIdRequestDtos
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.type.Device
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

internal class HouseDevicesRequest(private val toMain: Boolean, private val callback: Callback2<List<Device>>, private val houseId: String) {

    operator fun invoke(){
        AsyncUtils.runWithCallback(toMain, callback) {
            val r = try {
                val response = ApiClient.deviceService.listDeviceDetail(HouseIdRequestDtos.HouseIdRequestDTO(houseId = houseId)).execute()
                if (!response.isSuccessful) {
                    // The HTTP status becomes the error code, and the catch below drops the
                    // message built here.
                    throw SdkErrorException(response.code(), "Http错误${response.code()}")
                } else {
                    val r1 = response.body()
                    // A body that is null or not a ResponseDTO gives -4, and an envelope whose
                    // isSuccess is false passes on the server's error code.
                    if (r1 is ResponseDTO) {
                        if (!r1.isSuccess) {
                            throw SdkErrorException(r1.error.code, r1.error.message)
                        } else {
                            // A null gsonOf, or a result that Gson parses to null, gives -5.
                            val gson = r1.gsonOf()
                            (gson?.fromJson<List<Device>>(r1.resultJson, object : TypeToken<List<Device>>() {}.type) ?: throw SdkErrorException(-5)) as List<Device>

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
                throw SdkErrorException(-3)
            } catch (e: Exception) {
                // Any other failure, including a Gson parse error, becomes -6.
                e.printStackTrace()
                throw SdkErrorException(-6)
            }

            // Runs only after the try yields a list, which is sorted with
            // DeviceTimestampComparator before delivery.
            callback.notifyCallbackSuccess(r.sortedWith(DeviceTimestampComparator<Device>()))
        }
    }
}

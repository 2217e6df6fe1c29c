/*
 * Unbinds a device from a house by a route chosen by its manufacturer. For LAFU it sends the
 * device and house ids to the Elink unbind endpoint and folds every outcome into one integer code,
 * which it reports through an UnbindCallback. For Tuya and JD it first logs in through a
 * DeviceConfigurator singleton loaded by reflection, then asks JdTokenManager to unbind, and
 * reports through okBlock or errBlock. unbind suspends its caller until the outer launched block
 * returns.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.manager.DeviceConfigurator
import com.raltevio.elink.manager.JdTokenManager
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ErrorFactory
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import com.raltevio.elink.utils.SdkLogger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException

/**
 * Holds the state for one unbind. okBlock and errBlock are called directly only on the Tuya/JD
 * path; LAFU reports through an UnbindCallback built from this request.
 */
internal class BindDeviceRequest(
    private val manufacturer: ProductManufacturer,
    val errBlock: (ElinkError) -> Unit,
    val okBlock: (String) -> Unit,
    val deviceId: String,
    private val houseId: String,
) {

    suspend fun unbind() {
        // A lazy job does not start until the join below starts it, so the caller suspends for the
        // whole block. Because it runs in GlobalScope, cancelling the caller does not cancel this
        // job.
        GlobalScope.launch(start = CoroutineStart.LAZY) {
            when (manufacturer) {
                ProductManufacturer.LAFU -> {
                    val callback: RoomRequest = UnbindCallback(this@BindDeviceRequest)
                    AsyncUtils.launchDefault {
                        val result = ELinkResult<Any>(null)
                        try {
                            // The request is run with execute(), and the branches below turn its
                            // outcome into either result.error or result.data.
                            val resp = ApiClient.deviceService.unbindApp(
                                JsonMapBuilder()
                                    .put("elinkId", deviceId)
                                    .put("houseId", houseId)
                                    .toJsonTree()
                            ).execute()
                            // An unsuccessful reply stores its HTTP status as the error code, so a
                            // 500 ends in notifySdkError(500).
                            if (!resp.isSuccessful) {
                                result.error = resp.code()
                            } else {
                                val body = resp.body()
                                if (body == null) {
                                    // A missing body gives code -4, and a result that parses to
                                    // null gives -5.
                                    AsyncUtils.runBlock { result.error = -4 }
                                } else {
                                    if (body.isSuccess) {
                                        // resultJson is parsed as an untyped value with the body's
                                        // own Gson; if gsonOf() returns null, this also yields -5.
                                        val data = body.gsonOf()?.fromJson<Any>(body.resultJson, object :
                                            TypeToken<Any>() {}.type)
                                        if (data == null) {
                                            AsyncUtils.runBlock { result.error = -5 }
                                        } else {
                                            result.data = data
                                        }
                                    } else {
                                        result.error = body.error.code
                                    }
                                }
                            }
                        } catch (e: SocketTimeoutException) {
                            // A timeout gives -3 and any other exception gives -6, so the error is
                            // reported instead of escaping the coroutine.
                            result.error = -3
                        } catch (e: Exception) {
                            e.printStackTrace()
                            result.error = -6
                        }

                        // A non-zero code means failure. With code 0, success is reported only
                        // when data was set; if code is 0 and data is null, neither callback runs.
                        result.error.takeIf { it != 0 }?.let { errorCode ->
                            callback.notifySdkError(errorCode)
                        } ?: kotlin.run {
                            AsyncUtils.runBlock {
                                result.data?.let { _ ->
                                    callback.notifySdkSuccess()
                                }
                            }
                        }
                    }
                }
                // Tuya and JD share one path: login through the manufacturer's DeviceConfigurator,
                // then the Elink-side unbind.
                ProductManufacturer.TUYA, ProductManufacturer.JD -> {
                    // reflectClass names a Kotlin object, and its singleton is read from the
                    // static INSTANCE field. A missing class or an object that is not a
                    // DeviceConfigurator falls into the -6 catch below.
                    try {
                        (Class.forName(manufacturer.reflectClass)
                            .getDeclaredField("INSTANCE")
                            .get(null) as DeviceConfigurator)
                            .startLogin(houseId, deviceId, {
                                SdkLogger.infoTagged(SdkLogger.getDefaultTag(), "next notify elink unbind")
                                // The login success callback hands the Elink-side unbind to
                                // launchDefault, so anything thrown there is caught inside it and
                                // not by the outer catches.
                                AsyncUtils.launchDefault {
                                    try {
                                        JdTokenManager.unbindDevice(houseId, deviceId)
                                        SdkLogger.infoTagged(SdkLogger.getDefaultTag(), "Elink 解绑[$deviceId]成功, 通知用户")
                                        okBlock(deviceId)
                                    } catch (sdkException: SdkErrorException) {
                                        // The SdkErrorException's own code is passed on unchanged,
                                        // while any other exception becomes -6.
                                        SdkLogger.infoTagged(SdkLogger.getDefaultTag(), "Elink 解绑[$deviceId]失败, 通知用户 [${sdkException.errorCode}]")
                                        errBlock(ErrorFactory.createError(sdkException.errorCode, "Sdk错误"))
                                    } catch (e: Exception) {
                                        errBlock(ErrorFactory.createError(-6, "捕获到异常"))
                                    }
                                }
                            }, errBlock)
                    } catch (e: SdkErrorException) {
                        // These catches cover the reflection and the startLogin call: an
                        // SdkErrorException keeps its code, and everything else becomes -6.
                        // errBlock is also handed to startLogin itself.
                        e.printStackTrace()
                        errBlock(
                            ErrorFactory.createError(
                                e.errorCode,
                                "服务器错误"
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        errBlock(
                            ErrorFactory.createError(
                                -6,
                                "捕捉到异常"
                            )
                        )
                    }
                }
            }
        }.join()

    }


}

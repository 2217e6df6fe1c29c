/*
 * Implements the device service as a singleton that talks to the HTTP API through ApiClient. The
 * blocking and suspend methods call execute() directly and turn every outcome into either a parsed
 * result or a SdkErrorException with a numeric code. The callback methods launch work with
 * AsyncUtils.launchDefault, call executeOrFail() and hand back either success or e.asSdkError(),
 * mostly through AsyncUtils.runBlock. Controller registration shares
 * CallbackRegistry.deviceListeners, guarded by the object's monitor.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.DeviceController
import com.raltevio.elink.DeviceListCallback
import com.raltevio.elink.DeviceService
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.StringCallback
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.BindRequestDTO
import com.raltevio.elink.http.DeviceIdRequestDTO
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import java.net.SocketTimeoutException

object DeviceServiceImpl : DeviceService {
    // Blocking request; any failure is rethrown as SdkErrorException carrying only the error code
    fun bindDeviceSync(
        deviceId: String,
        manufacturer: ProductManufacturer,
        typeId: String,
        houseId: String,
        roomId: String? = null,
        alias: String? = null
    ): Any {
        // The response is checked in three tiers, each with its own code: HTTP status first, then
        // the body's isSuccess flag, then the parse of resultJson. For example, HTTP 500 gives
        // code 500, a missing or non-ResponseDTO body gives -4, and a null parse result gives -5.
        try {
            val response = ApiClient.deviceService.bindApp(
                BindRequestDTO(
                    deviceId,
                    typeId,
                    manufacturer.key,
                    houseId,
                    roomId,
                    alias
                )
            ).execute()

            if (!response.isSuccessful) {
                throw SdkErrorException(response.code(), "Http错误" + response.code())
            }

            val body = response.body() as? ResponseDTO
            if (body != null) {
                if (!body.isSuccess) {
                    throw SdkErrorException(body.error.code, body.error.message)
                }
                // Parsing into Any lets Gson choose the shape, so a JSON object comes back as a
                // map and a number as a Double. A null gsonOf() and a JSON null result both end in
                // -5.
                return body.gsonOf()?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                    ?: throw SdkErrorException(-5)
            }
            throw SdkErrorException(-4)
        } catch (e: SdkErrorException) {
            // Catching SdkErrorException first keeps the codes thrown above (HTTP status, server
            // code, -4, -5) intact; without this clause the generic handler below would turn them
            // all into -6.
            throw SdkErrorException(e.errorCode)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            // SocketTimeoutException is matched before the generic Exception clause, so a timeout
            // reports -3 rather than -6.
            throw SdkErrorException(-3)
        } catch (e: Exception) {
            e.printStackTrace()
            throw SdkErrorException(-6)
        }
    }

    /**
     * Asks listDeviceDetail for one device by sending both elinkId and houseId, then returns the
     * untyped Gson result under the same error mapping as bindDeviceSync.
     */
    fun queryDevice(deviceId: String, houseId: String): Any {
        try {
            val response = ApiClient.deviceService.listDeviceDetail(
                JsonMapBuilder()
                    .put("elinkId", deviceId)
                    .put("houseId", houseId)
                    .toJsonTree()
            ).execute()

            if (!response.isSuccessful) {
                throw SdkErrorException(response.code(), "Http错误" + response.code())
            }

            val body = response.body() as? ResponseDTO
            if (body != null) {
                if (!body.isSuccess) {
                    throw SdkErrorException(body.error.code, body.error.message)
                }
                return body.gsonOf()?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                    ?: throw SdkErrorException(-5)
            }
            throw SdkErrorException(-4)
        } catch (e: SdkErrorException) {
            throw SdkErrorException(e.errorCode)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw SdkErrorException(-3)
        } catch (e: Exception) {
            e.printStackTrace()
            throw SdkErrorException(-6)
        }
    }

    override fun fetchDeviceList(houseId: String, callback: DeviceListCallback) {
        // The cast assumes the DeviceListCallback is also a Callback2. If it is not,
        // ClassCastException is thrown on the caller's thread before any background work starts.
        loadDeviceList(houseId, callback as Callback2<List<Device>>)
    }

    /**
     * Sending only houseId, without elinkId, to the same listDeviceDetail endpoint asks for the
     * house's devices, which resultOf decodes into a typed list.
     */
    fun loadDeviceList(houseId: String, callback: Callback2<List<Device>>) {
        // Any exception ends in onError with the code from asSdkError(), including the
        // NullPointerException that !! throws when executeOrFail() returns null.
        AsyncUtils.launchDefault {
            try {
                val devices = ApiClient.deviceService.listDeviceDetail(
                    JsonMapBuilder()
                    .put("houseId", houseId)
                    .toJsonTree()
                ).executeOrFail()!!.resultOf<List<Device>>()

                AsyncUtils.runBlock {
                    callback.notifyCallbackSuccess(devices, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()

                AsyncUtils.runBlock {
                    callback.onError(e.asSdkError().errorCode)
                }
            }
        }
    }

    override fun connectDevice(
        houseId: String,
        deviceId: String,
        manufacturer: ProductManufacturer,
        okBlock: (String) -> Unit,
        errBlock: (ElinkError) -> Unit) {

        AsyncUtils.launchDefault {
            try {
                val device = ApiClient.deviceService.bindApp(
                    BindRequestDTO(
                        deviceId,
                        manufacturer.key,
                        manufacturer.key,
                        houseId,
                        null
                    )
                ).executeOrFail()!!.resultOf<List<Device>>()

                // Only the first device's id is reported, and an empty list makes first() throw,
                // which the catch turns into an errBlock call. okBlock and errBlock run directly
                // on the launched coroutine, not through AsyncUtils.runBlock.
                okBlock(device.first().deviceId)

            } catch (e: Exception) {
                e.printStackTrace()
                errBlock(e.asSdkError())

            }
        }


    }

    override fun bindDevice(
        houseId: String,
        deviceId: String,
        aliasName: String,
        callback: Callback2<in String>
    ) {
        AsyncUtils.launchDefault {
            try {
                // Sends a set action to renameDevice with houseId, elinkId and the alias as name.
                // The reply body is not read: success only means executeOrFail() did not throw,
                // after which deviceId is echoed to the callback.
                ApiClient.deviceService.renameDevice(
                    JsonMapBuilder()
                        .put(K_ACTION, K_SET)
                        .put("houseId", houseId)
                        .put("elinkId", deviceId)
                        .put("name", aliasName)
                        .toJsonTree()
                ).executeOrFail()

                AsyncUtils.runBlock {
                    callback.notifyCallbackSuccess(deviceId, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()

                AsyncUtils.runBlock {
                    callback.onError(e.asSdkError().errorCode)
                }
            }
        }
    }

    override fun bindDeviceWithName(
        deviceId: String,
        key: String,
        value: String,
        callback: StringCallback
    ) {
        AsyncUtils.launchDefault {

            try {
                // The request carries the device's id and a single {key: value} entry under
                // params; deviceId is echoed to the callback.
                ApiClient.deviceService.renameDevice(
                    JsonMapBuilder()
                        .put(K_ACTION, K_SET)
                        .put("elinkId", deviceId)
                        .put("params", listOf(
                            mapOf(key to value)
                        ))
                        .toJsonTree()
                ).executeOrFail()

                AsyncUtils.runBlock {
                    callback.notifyCallbackSuccess(deviceId, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()

                AsyncUtils.runBlock {
                    callback.onError(e.asSdkError().errorCode)
                }
            }
        }
    }

    override fun updateDeviceParams(
        deviceId: String,
        cmds: Map<String, String>,
        callback: StringCallback
    ) {
        AsyncUtils.launchDefault {

            try {
                // The command map is converted by toJsonArray() and sent under params with a set
                // action; as with the rename calls, the reply is not read.
                ApiClient.deviceService.operateDevice(
                    JsonMapBuilder()
                        .put(K_ACTION, K_SET)
                        .put("elinkId", deviceId)
                        .put("params", cmds.toJsonArray())
                        .toJsonTree()
                ).executeOrFail()

                AsyncUtils.runBlock {
                    callback.notifyCallbackSuccess(deviceId, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()

                AsyncUtils.runBlock {
                    callback.onError(e.asSdkError().errorCode)
                }
            }
        }
    }

    override fun sendSdkRequest(
        sortedDeviceIds: Map<String, String>,
        callback: RoomRequest
    ) {

        AsyncUtils.launchDefault {
            try {
                // Each map entry becomes one object, e.g. "d1" to "t2" gives {"elinkId": "d1",
                // "deviceTypeId": "t2"}. The array follows the map's iteration order, so a
                // LinkedHashMap keeps the caller's order.
                ApiClient.deviceService.syncDeviceOrder(
                    JsonMapBuilder()
                        .put(K_ACTION, K_ADD)
                        .put("deviceIds", sortedDeviceIds.map {
                            mapOf("elinkId" to it.key,
                                "deviceTypeId" to it.value)
                        })
                        .toJsonTree()
                ).executeOrFail()

                AsyncUtils.runBlock {
                    callback.notifySdkSuccess(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()

                AsyncUtils.runBlock {
                    callback.onError(e.asSdkError().errorCode)
                }
            }
        }

    }

    /**
     * Although declared suspend, this blocks on execute() and uses the same error mapping as
     * bindDeviceSync.
     */
    override suspend fun sendCommandList(
        deviceId: String,
        childrenIds: List<String>
    ) {
        try {
            // The timestamp is whole seconds by integer division, e.g. 12_345 ms gives 12. Each
            // child id is wrapped as its own {elinkId} object under params.
            val response = ApiClient.gatewayService.addTopo(
                JsonMapBuilder()
                    .put("elinkId", deviceId)
                    .put("timestamp", System.currentTimeMillis()/1000)
                    .put("params", childrenIds.map {
                        JsonMapBuilder().put("elinkId", it).toJsonTree()
                    })
                    .toJsonTree()
            ).execute()

            if (!response.isSuccessful) {
                throw SdkErrorException(response.code(), "Http错误" + response.code())
            }

            val body = response.body() as? ResponseDTO
            if (body != null) {
                if (!body.isSuccess) {
                    throw SdkErrorException(body.error.code, body.error.message)
                }
                // The parsed value is discarded: the parse only makes a null gsonOf() or null
                // result fail with -5 before returning.
                body.gsonOf()?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                    ?: throw SdkErrorException(-5)
                return
            }
            throw SdkErrorException(-4)
        } catch (e: SdkErrorException) {
            throw SdkErrorException(e.errorCode)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw SdkErrorException(-3)
        } catch (e: Exception) {
            e.printStackTrace()
            throw SdkErrorException(-6)
        }
    }

    override suspend fun fetchDeviceInfo(deviceId: String): Device {
        try {
            val response = ApiClient.deviceService.getDeviceDetail(
                DeviceIdRequestDTO(deviceId)
            ).execute()

            if (!response.isSuccessful) {
                throw SdkErrorException(response.code(), "Http错误" + response.code())
            }

            val body = response.body() as? ResponseDTO
            if (body != null) {
                if (!body.isSuccess) {
                    throw SdkErrorException(body.error.code, body.error.message)
                }
                // resultJson is parsed straight into Device, so success yields a typed object
                // instead of the generic value the other blocking methods return.
                return body.gsonOf()?.fromJson<Device>(body.resultJson, object : TypeToken<Device>() {}.type)
                    ?: throw SdkErrorException(-5)
            }
            throw SdkErrorException(-4)
        } catch (e: SdkErrorException) {
            throw SdkErrorException(e.errorCode)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw SdkErrorException(-3)
        } catch (e: Exception) {
            e.printStackTrace()
            throw SdkErrorException(-6)
        }
    }

    @Synchronized
    override fun registerController(listener: DeviceController) {
        // Storing an empty list registers the controller, and registering it again replaces
        // whatever list was held. This method and unregisterController both synchronize on the
        // same object, so the two never interleave.
        CallbackRegistry.deviceListeners[listener] = listOf()
    }

    override fun delete(
        houseId: String,
        deviceId: String,
        manufacturer: ProductManufacturer,
        okBlock: (String) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        AsyncUtils.launchDefault {
            // okBlock and errBlock are handed to BindDeviceRequest, whose unbind runs on the
            // launched coroutine.
            BindDeviceRequest(manufacturer, errBlock, okBlock, deviceId, houseId).unbind()
        }
    }

    @Synchronized
    override fun unregisterController(listener: DeviceController) {
        CallbackRegistry.deviceListeners.remove(listener)
    }
}

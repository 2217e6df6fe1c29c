/*
 * Runs room operations for a house against the remote room service: listing rooms with their
 * device counts, changing or removing rooms, and adding or removing devices in a room. Each public
 * method starts a coroutine through AsyncUtils.launchDefault and runs its work inside
 * AsyncUtils.runWithCallback. That work makes a blocking execute() call, checks the ResponseDTO
 * envelope, parses resultJson with the body's own Gson, and reports to the callback. Every failure
 * becomes an SdkErrorException with an HTTP status or a negative code. Room listeners are not kept
 * here but in the shared CallbackRegistry.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.DeviceController2
import com.raltevio.elink.InfoListCallback
import com.raltevio.elink.InfoListener
import com.raltevio.elink.MessageCallback
import com.raltevio.elink.SdkErrorException

import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.DeviceIdListRequestDTO
import com.raltevio.elink.http.HouseIdRequestDtos
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.http.RoomDtos
import com.raltevio.elink.http.RoomInfoDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Room
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import com.raltevio.elink.utils.SdkLogger
import java.net.SocketTimeoutException

/**
 * A single stateless object, so the only shared state it touches is
 * CallbackRegistry.roomListeners; every network method builds its request from its arguments and
 * keeps nothing between calls.
 */
internal object RoomApiImpl : DeviceController2 {
    //订阅房间变化
    @Synchronized
    override fun subscribe(listener: InfoListener) {
        // The listener is the key and Unit is the value, so the registry acts as a set of
        // listeners; @Synchronized locks on this object so that concurrent subscribe calls do not
        // write the map at the same time.
        CallbackRegistry.roomListeners[listener] = Unit
    }

    override fun notifyDevice(houseId: String, callback: InfoListCallback) {
        getRooms(houseId, callback)
    }

    /**
     * Result path: one queryRooms call for the house, then one queryDevices call per room, so a
     * house with 4 rooms costs 5 blocking requests before the callback fires.
     */
    fun getRooms(houseId: String, callback: Callback2<List<Room>>) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                // Any SdkErrorException from loadRoomList leaves this block before the per-room
                // loop, so no device counts are fetched.
                val roomList: List<Room> = loadRoomList(houseId)
                // Each room's device count is fetched in turn (runBlock runs inline) and written
                // onto the same Room object that the callback receives.
                roomList.forEach { room ->
                    AsyncUtils.runBlock {
                        loadDeviceCount(room)
                    }
                }
                // This runs after every room's deviceCount is set.
                callback.notifyCallbackSuccess(roomList)
            }
        }

    }


    /**
     * @houseId houseId
     * @roomId 房间id
     * @callback callback
     */
    override fun renameDevice(houseId: String, roomId: String, callback: MessageCallback) {
        AsyncUtils.launchDefault {
            // The first argument is the same toMain flag that queryDevicesInRoom passes through,
            // fixed to true here.
            AsyncUtils.runWithCallback(true, callback) {
                // Only deleteRoom is called with the two ids, and no new name is sent. Success
                // means the reply parsed, and the callback gets the given roomId.
                try {
                    // execute() blocks this coroutine until the reply arrives; a read timeout
                    // surfaces as SocketTimeoutException and maps to -3 below.
                    val response = ApiClient.roomService.deleteRoom(RoomInfoDTO(houseId, roomId)).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        // -4 covers a missing body (a null body fails the is-check) as well as a
                        // body of another type.
                        if (body !is ResponseDTO) throw SdkErrorException(-4)
                        // The server's own error code and message are used here, but the first
                        // catch below rebuilds the exception from the code alone, so the message
                        // is lost.
                        if (!body.isSuccess) throw SdkErrorException(body.error.code, body.error.message)
                        // A null Gson or a null parse result gives -5; a malformed resultJson
                        // makes fromJson throw instead, which falls through to the generic catch
                        // and gives -6.
                        val gson = body.gsonOf()
                        val map = gson?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                                ?: throw SdkErrorException(-5)
                    } else {
                        // A non-2xx reply uses the HTTP status as the error code; for example a
                        // 404 gives SdkErrorException(404, "Http错误404"), and after the rethrow
                        // below only 404 remains.
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                } catch (e: SdkErrorException) {
                    // This catch has to come before catch (e: Exception); otherwise the codes
                    // thrown inside the try (-4, -5, server or HTTP codes) would all collapse to
                    // -6.
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Anything not matched above, including parse exceptions and IO failures other
                    // than timeouts, is reported as -6 after its stack trace is printed.
                    throw SdkErrorException(-6)
                }
                callback.notifyCallbackSuccess(roomId)
            }
        }
    }

    /**
     * 更新房间
     * @room 房间数据
     * @callback callback
     */
    override fun sendCommand(room: Room, callback: MessageCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                try {
                    // The whole Room object supplies houseId, roomId and roomName for the request;
                    // its other fields are not sent.
                    val response = ApiClient.roomService.renameRoom(RoomInfoDTO(room.houseId, room.roomId, room.roomName)).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body !is ResponseDTO) throw SdkErrorException(-4)
                        if (!body.isSuccess) throw SdkErrorException(body.error.code, body.error.message)
                        val gson = body.gsonOf()
                        val map = gson?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                                ?: throw SdkErrorException(-5)
                    } else {
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                } catch (e: SdkErrorException) {
                    // The same catch order and code mapping as in the other methods applies, so a
                    // failed update never reaches the success call below.
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // The callback receives the id from the caller's Room, not one read from the
                // reply.
                callback.notifyCallbackSuccess(room.roomId)
            }
        }
    }

    /**
     * 添加房间
     * @houseId houseId
     * @room 房间数据
     * @callback callback
     */
    override fun sendCommandTo(houseId: String, room: Room, callback: MessageCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                // Starts as the caller's id, but every path that leaves the try without throwing
                // assigns the id from the reply.
                var roomId = room.roomId
                try {
                    // The request body is a JSON tree with exactly three keys: houseId, roomName
                    // and icon; roomId is not sent.
                    val response = ApiClient.roomService
                            .addRoom(JsonMapBuilder()
                                    .put("houseId", houseId)
                                    .put("roomName", room.roomName)
                                    .put("icon", room.icon)
                                    .toJsonTree())
                            .execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body !is ResponseDTO) throw SdkErrorException(-4)
                        if (!body.isSuccess) throw SdkErrorException(body.error.code, body.error.message)
                        val gson = body.gsonOf()
                        // The reply is parsed as RoomIdRespDTO, so a resultJson without a roomId
                        // field is not caught as -5 here.
                        val map = gson?.fromJson<RoomDtos.RoomIdRespDTO>(body.resultJson
                                        , object : TypeToken<RoomDtos.RoomIdRespDTO>() {}.type)
                                ?: throw SdkErrorException(-5)
                        // The id from the reply replaces the caller's value before the callback
                        // fires.
                        roomId = map.roomId
                    } else {
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Success reports the room id that the reply assigns.
                callback.notifyCallbackSuccess(roomId)
            }
        }
    }

    /**
     * 添加设备
     * @deviceIdList deviceIdList
     * @callback callback
     */
    override fun addDevicesToRoom(roomId: String, deviceIdList: List<String>, callback: MessageCallback) {
        AsyncUtils.launchDefault{
            AsyncUtils.runWithCallback(true, callback) {
                try {
                    // roomId and the whole device id list travel in one request; an empty list is
                    // sent as it is, with no local check.
                    val response = ApiClient.roomService.addDevices(DeviceIdListRequestDTO(roomId, deviceIdList)).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body !is ResponseDTO) throw SdkErrorException(-4)
                        if (!body.isSuccess) throw SdkErrorException(body.error.code, body.error.message)
                        val gson = body.gsonOf()
                        val map = gson?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                                ?: throw SdkErrorException(-5)
                    } else {
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Success reports the roomId argument; the parsed reply is not handed back.
                callback.notifyCallbackSuccess(roomId)
            }
        }
    }

    /**
     * 去掉设备
     * @deviceIdList deviceIdList
     * @callback callback
     */
    override fun removeDevicesFromRoom(roomId: String, deviceIdList: List<String>, callback: MessageCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                try {
                    // This is the mirror of addDevicesToRoom: the same DeviceIdListRequestDTO
                    // shape, sent to deleteDevices.
                    val response = ApiClient.roomService.deleteDevices(DeviceIdListRequestDTO(roomId, deviceIdList)).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body !is ResponseDTO) throw SdkErrorException(-4)
                        if (!body.isSuccess) throw SdkErrorException(body.error.code, body.error.message)
                        val gson = body.gsonOf()
                        val map = gson?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                                ?: throw SdkErrorException(-5)
                    } else {
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // As with adding, the caller's roomId is what reaches the callback.
                callback.notifyCallbackSuccess(roomId)
            }
        }
    }


    /**
     * Blocking helper that runs on the caller's thread and returns the parsed list or throws;
     * getRooms calls it inside its coroutine.
     */
    private fun loadRoomList(houseId: String): List<Room> {
        try {
            val response = ApiClient.roomService.queryRooms(HouseIdRequestDtos.HouseIdRequestDTO(houseId)).execute()
            if (response.isSuccessful) {
                val body = response.body()
                if (body !is ResponseDTO) throw SdkErrorException(-4)
                if (!body.isSuccess) throw SdkErrorException(body.error.code, body.error.message)
                val gson = body.gsonOf()
                // TypeToken keeps the generic List<Room> type at runtime so Gson builds Room
                // objects and not maps; an empty JSON array gives an empty list and then no device
                // queries.
                val map = gson?.fromJson<List<Room>>(body.resultJson, object : TypeToken<List<Room>>() {}.type)
                        ?: throw SdkErrorException(-5)
                return map
            } else {
                throw SdkErrorException(response.code(), "Http错误" + response.code())
            }
        } catch (e: SdkErrorException) {
            // Because the code is rebuilt the same way as in the public methods, runWithCallback
            // in getRooms sees the same error codes as every other operation.
            throw SdkErrorException(e.errorCode)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw SdkErrorException(-3)
        } catch (e: Exception) {
            e.printStackTrace()
            throw SdkErrorException(-6)
        }
    }

    /**
     * Mutates its argument instead of returning a value, which is how getRooms gets counts into
     * the list that it later passes to the callback.
     */
    private fun loadDeviceCount(room: Room) {
        val map: List<Device> = try {
            // The request body reuses RoomIdRespDTO, built from this room's id alone.
            val response = ApiClient.roomService.queryDevices(RoomDtos.RoomIdRespDTO(room.roomId)).execute()
            if (response.isSuccessful) {
                val body = response.body()
                if (body !is ResponseDTO) throw SdkErrorException(-4)
                if (!body.isSuccess) throw SdkErrorException(body.error.code, body.error.message)
                val gson = body.gsonOf()
                gson?.fromJson<List<Device>>(body.resultJson, object : TypeToken<List<Device>>() {}.type)
                        ?: throw SdkErrorException(-5)
            } else {
                throw SdkErrorException(response.code(), "Http错误" + response.code())
            }
        } catch (e: SdkErrorException) {
            throw SdkErrorException(e.errorCode)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw SdkErrorException(-3)
        } catch (e: Exception) {
            e.printStackTrace()
            throw SdkErrorException(-6)
        }
        // Logged once per room; for a room named Kitchen with 3 devices the message reads
        // "Room[Kitchen device count is [3]]".
        SdkLogger.infoTagged(SdkLogger.getDefaultTag(), "Room[${room.roomName} device count is [${map.size}]]")

        // Only the list size is kept, and the Device objects are dropped; an empty array from the
        // server sets the count to 0.
        room.deviceCount = map.size
    }


    /**
     * 查询房间内设备
     * @param toMain 是否回到主线程
     */
    private fun queryDevicesInRoom(toMain: Boolean, callback: Callback2<List<Device>>, roomId: String) {
        // Unlike the public methods, the callback thread is not fixed to true here but passed in
        // by the caller.
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(toMain, callback){
                // Uses the same error mapping as the public methods, but toMain chooses the thread
                // on which AsyncUtils.runWithCallback delivers the callback.
                val map: List<Device> = try {
                    val response = ApiClient.roomService.queryDevices(RoomDtos.RoomIdRespDTO(roomId)).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body !is ResponseDTO) throw SdkErrorException(-4)
                        if (!body.isSuccess) throw SdkErrorException(body.error.code, body.error.message)
                        val gson = body.gsonOf()
                        gson?.fromJson<List<Device>>(body.resultJson, object : TypeToken<List<Device>>() {}.type)
                                ?: throw SdkErrorException(-5)
                    } else {
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Unlike getRooms, this passes the full device list to the callback, not just its
                // size.
                callback.notifyCallbackSuccess(map)
            }
        }
    }

}

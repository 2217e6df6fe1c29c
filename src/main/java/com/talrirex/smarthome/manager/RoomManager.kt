/*
 * Keeps a process-wide cache of rooms for a house and wraps the room calls of
 * ElinkSdk.roomService. Each change request passes the SDK result to the caller's MessageCallback
 * first and then usually posts a ShareEvent on the default EventBus, so other screens learn the
 * outcome by subscribing rather than by holding a callback. Two lists are kept: allRooms, filled
 * by loadRooms, and currentRooms, filled by refreshRooms or aliased to allRooms by showAllRooms.
 * Lookups read these lists without calling the SDK, so they only see what the last completed load
 * or refresh stored.
 */
package com.talrirex.smarthome.manager

import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.InfoListCallback
import com.raltevio.elink.MessageCallback
import com.raltevio.elink.type.Room
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.event.ShareEvent
import org.greenrobot.eventbus.EventBus

/**
 * Private constructor, so the lazy companion instance is the only way to reach the cached lists.
 */
class RoomManager private constructor() {

    private val tag: String = "RoomManager"
    /**
     * Starts as an empty list, and clearAllRooms resets it to an empty list, so getAllRooms
     * normally returns without loading.
     */
    private var allRooms: MutableList<Room>? = mutableListOf()
    private var currentRooms: MutableList<Room>? = mutableListOf()

    fun showAllRooms() {
        // Copies the reference, not the items, so both fields point at one list until loadRooms,
        // refreshRooms or clearAllRooms reassigns one of them.
        currentRooms = allRooms
    }

    /**
     * Event type codes used here are 1 create, 2 delete, 3 rename and failed device moves, and 4
     * room list; errorCode is 0 on success.
     */
    fun postRoomEvent(type: Int, errorCode: Int, houseId: String?, deviceId: String?) {
        val event = ShareEvent()
        event.type = type
        event.errorCode = errorCode
        event.houseId = houseId
        event.deviceId = deviceId
        EventBus.getDefault().post(event)
    }

    fun renameRoom(room: Room, callback: MessageCallback) {
        ElinkSdk.roomService.sendCommand(room,object : MessageCallback{
            override fun onSuccess(data: String) {
                callback.onSuccess(data)
                // The room id travels in the event's deviceId field, and houseId is empty.
                postRoomEvent(3, 0, "", room.roomId)
            }

            override fun onError(errorCode: Int) {
                callback.onError(errorCode)
                postRoomEvent(3, errorCode, "", room.roomId)

            }
        })
    }

    fun loadRooms(houseId: String) {
        // Returns without posting any event, so listeners waiting for a type 4 event get nothing.
        if (!InitManager.isInitialized()) {
            return
        }
        ElinkSdk.roomService.notifyDevice(houseId, object : InfoListCallback {
            override fun onSuccess(roomList: List<Room>) {
                // Replaces allRooms with a new list; currentRooms keeps its old reference even if
                // showAllRooms had aliased the two.
                allRooms = roomList.toMutableList()
                // The event carries HouseManager's current house id, which can differ from the
                // houseId that was loaded.
                postRoomEvent(4,
                        0, HouseManager.instance.getCurrentHouseId(), "")

                LogUtil.debug(tag, "=======load room list success====== size: ${roomList.size}")
            }

            override fun onError(errorCode: Int) {
                postRoomEvent(4,
                        errorCode, HouseManager.instance.getCurrentHouseId(), "")
                LogUtil.debug(tag, "=======load room list fail======: $errorCode")
            }
        })
    }

    fun createRoom(houseId: String, room: Room, callback: MessageCallback) {
        ElinkSdk.roomService.sendCommandTo(houseId, room,
                object : MessageCallback {
                    override fun onSuccess(data: String) {
                        callback.onSuccess(data)
                        // The SDK's success data string is forwarded in the deviceId field of the
                        // event.
                        postRoomEvent(1, 0, houseId, data)
                    }

                    override fun onError(errorCode: Int) {
                        callback.onError(errorCode)
                        postRoomEvent(1, errorCode, houseId, "")
                    }
                })
    }

    fun deleteRoom(houseId: String, roomId: String, callback: MessageCallback) {
        ElinkSdk.roomService.renameDevice(houseId, roomId,
                object : MessageCallback {
                    override fun onSuccess(data: String) {
                        callback.onSuccess(data)
                        // On success the event carries the SDK data, while the error path below
                        // carries the requested roomId.
                        postRoomEvent(2, 0, houseId, data)
                    }

                    override fun onError(errorCode: Int) {
                        callback.onError(errorCode)
                        postRoomEvent(2, errorCode, houseId, roomId)
                    }
                })
    }

    fun addDevicesToRoom(roomId: String, deviceIdList: MutableList<String>, callback: MessageCallback) {
        ElinkSdk.roomService.addDevicesToRoom(roomId, deviceIdList,
                object : MessageCallback {
                    override fun onSuccess(successList: String) {
                        callback.onSuccess(successList)
                        LogUtil.debug(tag, "=======room add device list success======: $successList")
                        // Success posts no ShareEvent; instead device lists are reloaded, and the
                        // per-house list is reloaded only when the selected house is also the
                        // current one.
                        DeviceManager.instance.loadHomeDevices(HouseManager.instance.selectedHouseId)
                        if (HouseManager.instance.selectedHouseId ==  HouseManager.instance.getCurrentHouseId()) {
                            DeviceManager.instance.loadDevicesForHouse(HouseManager.instance.getCurrentHouseId())
                        }
                    }

                    override fun onError(errorCode: Int) {
                        callback.onError(errorCode)
                        // Only failures post an event here, reusing type 3.
                        postRoomEvent(3, errorCode, "", roomId)
                        LogUtil.debug(tag, "=======room add device fail======: $errorCode")
                    }
                })
    }

    fun getAllRooms(): MutableList<Room> {
        if (allRooms == null) {
            allRooms = mutableListOf()
            // The load is asynchronous and assigns a new list when it finishes, so the empty list
            // returned now is never filled in place.
            loadRooms(HouseManager.instance.getCurrentHouseId())
        }
        return allRooms!!
    }

    fun refreshRooms(houseId: String) {
        ElinkSdk.roomService.notifyDevice(houseId,
                object : InfoListCallback {
                    override fun onSuccess(roomList: List<Room>) {
                        LogUtil.debug(tag, "===room list: $roomList==")
                        // Only currentRooms is replaced; allRooms stays as the last loadRooms left
                        // it.
                        currentRooms = roomList.toMutableList()
                        postRoomEvent(4, 0, houseId, "")
                    }

                    override fun onError(errorCode: Int) {
                        postRoomEvent(4, errorCode, houseId, "")
                    }
                })
    }

    fun removeDevicesFromRoom(roomId: String, deviceIdList: MutableList<String>,
                              callback: MessageCallback) {
        ElinkSdk.roomService.removeDevicesFromRoom(roomId, deviceIdList,
            object :MessageCallback {
                override fun onSuccess(successList: String) {
                    callback.onSuccess(successList)
                    LogUtil.debug(tag, "=======remove room device success======: $successList")
                    DeviceManager.instance.loadHomeDevices(HouseManager.instance.selectedHouseId)
                    if (HouseManager.instance.selectedHouseId ==  HouseManager.instance.getCurrentHouseId()) {
                        DeviceManager.instance.loadDevicesForHouse(HouseManager.instance.getCurrentHouseId())
                    }
                }

                override fun onError(errorCode: Int) {
                    callback.onError(errorCode)
                    postRoomEvent(3, errorCode, "", roomId)
                    LogUtil.debug(tag, "=======remove room device fail======: $errorCode")
                }
            })
    }


    fun getCurrentRooms(): MutableList<Room> {
        if (currentRooms == null) {
            // refreshRooms sets currentRooms only when its callback runs, after this method has
            // returned.
            refreshRooms(HouseManager.instance.selectedHouseId)
        }
        return currentRooms!!
    }

    fun hasRoom(room: String): Boolean {
        // Exact, case-sensitive match on roomName over currentRooms only; a null list gives false.
        currentRooms?.forEach {
            if (room == it.roomName) {
                return true
            }
        }
        return false
    }

    /**
     * 根据房间id查找房间信息返回
     */
    fun findRoom(roomId: String): Room? {
        // currentRooms is searched before allRooms, so a room present in both is returned from
        // currentRooms.
        currentRooms?.forEach {
            if (roomId == it.roomId) {
                return it
            }
        }
        allRooms?.forEach {
            if (roomId == it.roomId) {
                return it
            }
        }
        return null
    }

    fun clearAllRooms() {
        // currentRooms is left alone, so it keeps any list that showAllRooms aliased earlier.
        allRooms = mutableListOf()
    }

    fun getRoomIcon(iconId: String): Int {
        // Codes "0" to "4" pick a fixed icon; any other string, including an empty one, gets
        // room_type_customer, e.g. "2" gives room_type_kitchen_round.
        when(iconId) {
            "0" -> return R.mipmap.room_type_parlour_round
            "1" -> return R.mipmap.room_type_bed_round
            "2" -> return R.mipmap.room_type_kitchen_round
            "3" -> return R.mipmap.room_type_rest_room_round
            "4" -> return R.mipmap.room_type_dining_round
            else -> return R.mipmap.room_type_customer
        }
    }
    companion object {
        /**
         * SYNCHRONIZED lazy builds the instance once, on first access, even if several threads
         * reach it together.
         */
        val instance: RoomManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { RoomManager() }
    }
}

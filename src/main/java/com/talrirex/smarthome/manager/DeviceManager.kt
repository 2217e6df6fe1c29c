/*
 * Keeps one in-memory cache of a house's devices and related product data, filled by asynchronous
 * SDK calls and read back through getters. Load methods fetch from ElinkSdk or DeviceListFetcher,
 * replace the matching list on success and announce the result on the default EventBus, mostly as
 * a SceneDetailEvent carrying a numeric type and error code. Mutators such as setDeviceState or
 * updateDeviceStatus change cached Device2 objects in place, so they only find devices already
 * loaded into devices. Getters hand out the live lists, which later loads clear and refill.
 */
package com.talrirex.smarthome.manager

import android.text.TextUtils
import com.raltevio.elink.Callback2
import com.raltevio.elink.DeviceListCallback
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.StringCallback
import com.raltevio.elink.device.DeviceListFetcher
import com.raltevio.elink.impl.delete
import com.raltevio.elink.type.CategoryList
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Device2
import com.raltevio.elink.type.Product
import com.raltevio.elink.type.ProductDetail
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.event.DeviceListChangeEvent
import com.talrirex.smarthome.manager.event.SceneDetailEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import kotlin.coroutines.resume

/**
 * The private constructor means callers reach the cache only through instance.
 */
class DeviceManager private constructor() {

    private val tag = "DeviceManager"

    /**
     * Filled by loadDevicesForHouse and the id-based lookups read from it. homeDevices is filled
     * separately by loadHomeDevices.
     */
    private var devices: MutableList<Device2> = mutableListOf()
    private var roomDevices: MutableList<Device2> = mutableListOf()
    private var homeDevices: MutableList<Device2> = mutableListOf()
    private var pendingDevices: MutableList<Device2> = mutableListOf()
    private var deviceGroups: MutableList<Product> = mutableListOf()
    private var houseInfo: CategoryList = CategoryList()

    /**
     * Stays null until the first successful loadFullDeviceList, so readers handle the null case.
     */
    private var fullDevices: List<Device>? = null

    private var productDetail: ProductDetail? = null

    companion object {
        /**
         * Built on first access under a lock, so concurrent first calls share one DeviceManager.
         */
        val instance: DeviceManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceManager()
        }
    }

    fun setProductDetail(productDetail: ProductDetail) {
        this.productDetail = productDetail
    }

    /**
     * Does nothing before InitManager reports initialization. Otherwise it starts two independent
     * fetches whose results can arrive in either order.
     */
    fun loadDevicesForHouse(houseId: String) {
        if (!InitManager.isInitialized()) {
            return
        }
        loadFullDeviceList(houseId)
        DeviceListFetcher.fetchHouseDevices(houseId, object :Callback2<List<Device2>> {
            override fun onSuccess(data: List<Device2>) {
                devices.clear()
                devices.addAll(data)
                // Success and failure both post a type 4 event; only errorCode tells them apart, 0
                // meaning success.
                postDeviceEvent(4, 0, houseId, "")
            }

            override fun onError(errorCode: Int) {
                postDeviceEvent(4, errorCode, houseId, "")
            }
        })
    }

    /**
     * Only the Device2 lists are emptied; fullDevices, deviceGroups, houseInfo and productDetail
     * keep their values.
     */
    fun clearDevices() {
        devices.clear()
        homeDevices.clear()
        roomDevices.clear()
        pendingDevices.clear()
    }

    fun getDevices(): List<Device2> {
        if (devices == null) {
            devices = mutableListOf()
            loadHomeDevices(HouseManager.instance.getCurrentHouseId())
        }
        return devices
    }

    fun getOnlineDevices(): List<Device2> {
        return devices.filter { it.isOnline }
    }

    fun getHomeDevices(): List<Device2> {
        if (homeDevices == null) {
            loadHomeDevices(HouseManager.instance.selectedHouseId)
        }
        return homeDevices
    }

    /**
     * Rebuilds the shared roomDevices list from devices by room id, so a list returned earlier
     * changes with this call and with setRoomDevices.
     */
    fun getDevicesByRoom(houseId: String, roomid: String): List<Device2> {
        roomDevices.clear()
        devices.filter { it.roomId == roomid }.forEach {
            roomDevices.add(it)
        }
        return roomDevices
    }

    fun setRoomDevices(list: List<Device2>) {
        roomDevices.clear()
        roomDevices.addAll(list)
    }

    fun setDevices(list: List<Device2>) {
        devices.clear()
        devices.addAll(list)
    }

    /**
     * lastOrNull picks the last entry when ids repeat. The lookup runs before the empty check, so
     * an empty deviceId returns any device stored with that id unchanged.
     */
    fun setDeviceState(deviceId: String, state: Boolean): Device2? {
        val mDevice =devices.lastOrNull { it.id == deviceId }
        if (TextUtils.isEmpty(deviceId)) {
            return mDevice
        }
        synchronized(this) {
            if (mDevice != null) {
                mDevice.isOnline = state
                return mDevice
            }
            return null
        }
    }

    /**
     * Same lookup and empty handling as setDeviceState; an empty aliasName also returns the device
     * without renaming it.
     */
    fun renameDevice(deviceId: String, aliasName: String): Device2? {
        val mDevice =devices.lastOrNull { it.id == deviceId }
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(aliasName)) {
            return mDevice
        }
        synchronized(this) {
            if (mDevice != null) {
                mDevice.name = aliasName
                return mDevice
            }
            return null
        }
    }

    /**
     * Passes the id map to the SDK and relays its outcome to callback; the local cache order is
     * not changed here.
     */
    fun sortDevices(sortedDeviceIds: MutableMap<String, String>, callback: RoomRequest) {
        ElinkSdk.deviceService.sendSdkRequest(sortedDeviceIds, object : RoomRequest {
            override fun onError(errorCode: Int) {
                callback.onError(errorCode)
            }

            override fun onRequestDone() {
                callback.onRequestDone()
            }
        })
    }

    /**
     * Forwards the command map to the SDK for one device and relays the reply; cached status is
     * not updated.
     */
    fun sendDeviceCommand(deviceId: String, cmds: Map<String, String>, callback: StringCallback) {
        ElinkSdk.deviceService.updateDeviceParams(deviceId, cmds, object : StringCallback {
            override fun onError(errorCode: Int) {
                callback.onError(errorCode)
            }

            override fun onSuccess(data: String) {
                callback.onSuccess(data)
            }

        })
    }

    /**
     * Only keys already present in mainStatus are overwritten, others are dropped. Example:
     * mainStatus {power=on} with status {power=off, mode=2} becomes {power=off}.
     */
    fun updateDeviceStatus(did: String, status: Map<String, String>):Device2? {
        val device = devices.lastOrNull { it.id == did}
        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(status.toString())) {
            return device
        }
        synchronized(this) {
            if (device != null) {
                status.forEach {
                    if (device.mainStatus.containsKey(it.key)) {
                        (device.mainStatus as MutableMap<String, String>).put(it.key, it.value)
                    }
                }
                return device
            }
        }
        return null
    }

    /**
     * 解绑京东设备
     */
    fun unbindJdDevices(callback: Callback2<String>) {
        // Offline devices with manufacturer JD are unbound one after another: each suspension
        // waits for its callback before the next unbind starts.
        AsyncUtils.launchDefault {
            val err = mutableListOf<String>()
            devices.filter { !it.isOnline && it.manufacturer == ProductManufacturer.JD }.forEach { device ->
                suspendCancellableCoroutine<Unit> { continuation ->
                    unbindDevice(HouseManager.instance.getCurrentHouseId(), device, object : Callback2<String> {
                        override fun onSuccess(data: String) {
                            LogUtil.debug(tag, "==unbind device success ${device.id}==")
                            continuation.resume(Unit)
                        }

                        override fun onError(errorCode: Int) {
                            LogUtil.debug(tag, "==unbind ${device.id} error: $errorCode==")
                            // Both branches resume, so one failure does not stop the remaining
                            // unbinds.
                            err.add(device.id)
                            continuation.resume(Unit)
                        }
                    })
                }
            }

            // Reports the number of failures, not which ones. Example: three matching devices with
            // one failing gives onError(1).
            if (err.size > 0) {
                callback.onError(err.size)
            } else {
                callback.onSuccess("京东设备全部解绑成功")
            }
        }
    }

    /**
     * 解绑设备
     */
    fun unbindDevice(houseId: String, device: Device2, callback: Callback2<String>) {
        // Success posts a type 2 event carrying the SDK's returned string; failure posts one
        // carrying the device id. The caller's callback runs first in each case.
        device.delete({
            LogUtil.debug(tag, "unbind Device:success=$it")
            callback.onSuccess(it)
            postDeviceEvent(2, 0, houseId, it)
        }, {
            LogUtil.debug(tag, "unbindDevice:error=${it.errorCode}")
            callback.onError(it.errorCode)
            postDeviceEvent(2, it.errorCode, houseId, device.id)
        })
    }

    /**
     * The sceneId field also carries device ids or SDK strings for device events, as the callers
     * above pass them.
     */
    fun postDeviceEvent(type: Int, errorCode: Int, houseId: String?, sceneId: String?) {
        val event = SceneDetailEvent()
        event.type = type
        event.errorCode = errorCode
        event.houseId = houseId
        event.sceneId = sceneId
        EventBus.getDefault().post(event)
    }

    /**
     * Same flow as loadDevicesForHouse, but fills homeDevices and skips the InitManager check for
     * the Device2 fetch; only loadFullDeviceList checks it.
     */
    fun loadHomeDevices(houseId: String) {
        loadFullDeviceList(houseId)
        DeviceListFetcher.fetchHouseDevices(houseId, object :Callback2<List<Device2>> {
            override fun onSuccess(data: List<Device2>) {
                homeDevices.clear()
                homeDevices.addAll(data)
                postDeviceEvent(4, 0, houseId, "")
            }

            override fun onError(errorCode: Int) {
                postDeviceEvent(4, errorCode, houseId, "")
            }
        })
    }

    /**
     * Works on a copy, so callers can change the result without touching fullDevices. Returns an
     * empty list, not null, before any load. Example: three devices with one shared and
     * excludeShared true gives two.
     */
    fun getFullDeviceList(excludeShared: Boolean): List<Device>? {
        val list = mutableListOf<Device>()
        fullDevices?.let {
            list.addAll(it.toMutableList())
            if (excludeShared) {
                val result = mutableListOf<Device>()
                list.forEach { device ->
                    if (device.isShared) {
                        result.add(device)
                    }
                }
                list.removeAll(result)
            }
        }
        return list
    }

    fun findFullDevice(devicesId: String): Device? {
        // Takes the first match by deviceId, or null when nothing matches or no list is loaded
        // yet.
        return fullDevices?.filter { it.deviceId == devicesId}?.firstOrNull()
    }

    fun loadFullDeviceList(houseId: String) {
        if (!InitManager.isInitialized()) {
            return
        }
        ElinkSdk.deviceService.fetchDeviceList(houseId, object : DeviceListCallback {
            override fun onSuccess(data: List<Device>) {
                LogUtil.debug(tag, "loadFullDevicesList:data=$data")
                // The whole list is replaced, then DeviceListChangeEvent(0) tells listeners to
                // reread it.
                fullDevices = data
                EventBus.getDefault().post(DeviceListChangeEvent(0))
            }

            override fun onError(errorCode: Int) {

            }

        })
    }

    fun loadDeviceGroups() {
        if (!InitManager.isInitialized()) {
            return
        }
        // House info loads in its own coroutine, so listeners can get two type 5 events, in either
        // order.
        loadHouseInfo()
        GlobalScope.launch {
            // Runs off the caller's thread; deviceGroups is cleared and refilled only after the
            // call returns.
            val groups = ElinkSdk.productApi.getProductList(1)
            deviceGroups.clear()
            deviceGroups.addAll(groups)
            postDeviceEvent(5, 1000, null, null)
        }
    }

    fun loadHouseInfo() {
        if (!InitManager.isInitialized()) {
            return
        }
        GlobalScope.launch {
            // Replaces houseInfo as a whole; getHouseInfo returns the empty default CategoryList
            // until this finishes.
            houseInfo = ElinkSdk.productApi.getDeviceType(2)
            postDeviceEvent(5, 1000, null, null)
        }
    }

    fun getDeviceGroups(): List<Product> {
        return deviceGroups
    }

    fun getHouseInfo(): CategoryList {
        return houseInfo
    }

    fun getProductDetail(): ProductDetail? {
        return productDetail
    }

}

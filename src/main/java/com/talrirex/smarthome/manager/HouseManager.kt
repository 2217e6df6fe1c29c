/*
 * Keeps a cached list of houses fetched from ElinkSdk and a current house id that is also stored
 * in SharedPreferenceManager. Loading, bind, delete and update calls go to the SDK asynchronously;
 * each callback runs the caller's IdCallback first and then posts a DeviceEvent on the default
 * EventBus. Reads such as getHouses may start a load but return the cache at once, so a first call
 * can see an empty list.
 */
package com.talrirex.smarthome.manager

import android.text.TextUtils
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.IdCallback
import com.raltevio.elink.ItemListCallback
import com.raltevio.elink.type.House
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.event.DeviceEvent
import org.greenrobot.eventbus.EventBus

class HouseManager private constructor() {

    private val logTag = "HouseManager"

    /**
     * Null means cleared by clearHouses. The next getHouses call replaces it with an empty list
     * and starts a reload, while hasHouseName and getHouseById just report no match.
     */
    private var houses: MutableList<House>? = mutableListOf()
    private var currentHouseId = ""
    var selectedHouseId = ""
        private set

    /**
     * Returns the name of the house whose id matches, and the last match wins if ids repeat. With
     * no match and no cached houses, the default literal is returned and nothing changes.
     */
    fun getHouseName(Hid: String): String{
        var houseName = "我的家庭"
        var isFirstSet = false
        getHouses().run {
            forEach {
                if (Hid == it.houseId) {
                    houseName = it.houseName
                    isFirstSet = true
                }
            }
            // Unknown id: fall back to the first house and make it current
            if (!isFirstSet) {
                if (this.isNotEmpty()) {
                    houseName = this[0].houseName
                    setCurrentHouseId(this[0].houseId)
                    InitManager.getInstance().syncData()
                    InitManager.getInstance().initVoice()
                }
            }
        }
        return houseName
    }


    fun loadHouses() {
        // Without SDK initialisation nothing is fetched and the cache keeps its current value.
        if (!InitManager.isInitialized()) {
            return
        }

        ElinkSdk.houseManager.queryItems(object : ItemListCallback{
            override fun onSuccess(data: List<House>) {
                // Replaces the whole cache, then posts a type 4 event with status 0 so listeners
                // can re-read getHouses.
                houses = data.toMutableList()
                postEvent(4, 0, "")
                LogUtil.debug(logTag, "=======load house success======")
            }

            override fun onError(errorCode: Int) {
                LogUtil.debug(logTag, "=======load house fail======: $errorCode")

            }
        })
    }

    /**
     * Status is 0 on success or the SDK error code on failure. Name carries the returned id on
     * success and is empty otherwise.
     */
    fun postEvent(type: Int, status: Int, name: String?) {
        EventBus.getDefault().post(DeviceEvent().apply {
            this.type = type
            this.status = status
            this.name = name
        })
    }

    /**
     * The same callback-then-event flow is used by deleteHouse (type 2) and updateHouse (type 3).
     * None of them edit the cached list.
     */
    fun bindHouse(house: House, callback: IdCallback) {
       ElinkSdk.houseManager.queryItem(house, object : IdCallback{
           override fun onSuccess(data: String) {
               callback.onSuccess(data)
               postEvent(1, 0, data)
           }

           override fun onError(errorCode: Int) {
               callback.onError(errorCode)
               postEvent(1, errorCode, "")
           }
       })
    }

    fun deleteHouse(HouseId: String, callback: IdCallback) {
       ElinkSdk.houseManager.queryItemById(HouseId, object : IdCallback{
           override fun onSuccess(data: String) {
               callback.onSuccess(data)
               postEvent(2, 0, data)
           }

           override fun onError(errorCode: Int) {
               callback.onError(errorCode)
               postEvent(2, errorCode, "")
           }
       })
    }

    fun updateHouse(house: House, callback: IdCallback) {
       ElinkSdk.houseManager.updateItem(house, object : IdCallback{
           override fun onSuccess(data: String) {
               callback.onSuccess(data)
               postEvent(3, 0, data)
           }

           override fun onError(errorCode: Int) {
               callback.onError(errorCode)
               postEvent(3, errorCode, "")
           }
       })
    }

    /**
     * The assertion holds because null is replaced just above. The returned list is the live
     * cache, so edits by callers change it.
     */
    fun getHouses(): MutableList<House> {
        if (houses == null) {
            houses = mutableListOf()
            loadHouses()
        }
        return houses!!
    }

    fun getCurrentHouseId(): String {
        if (TextUtils.isEmpty(currentHouseId)) {
            currentHouseId = SharedPreferenceManager.instance.currentHouseId
        }

        // A load started here fills houses only later, so on this call the block below is skipped
        // and the stored or empty id is returned.
        if (houses == null) {
            loadHouses()
        }
        houses?.run {
            // With no id in memory or preferences and cached houses [A, B], A is picked and
            // persisted, its devices, scenes and rooms start loading, and A's id is returned.
            if (TextUtils.isEmpty(currentHouseId) && size > 0) {
                currentHouseId = this[0].houseId
                setCurrentHouseId(currentHouseId)
                DeviceManager.instance.loadDevicesForHouse(currentHouseId)
                //加载场景
                SceneManager.instance.loadSceneList(currentHouseId)
                RoomManager.instance.loadRooms(currentHouseId)
            }
        }

        return currentHouseId
    }

    fun setCurrentHouseId(currentHouseId: String) {
        SharedPreferenceManager.instance.currentHouseId = currentHouseId
        this.currentHouseId = currentHouseId
    }

    fun setSelectedHouseIdValue(id: String) {
        selectedHouseId = id
    }

    fun hasHouseName(houseName: String): Boolean {
        houses?.run {
            forEach {
                if (houseName == it.houseName) {
                    return true
                }
            }
        }
        return false
    }

    fun getHouseById(houseId: String): House? {
        houses?.run {
            forEach {
                if (houseId == it.houseId) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * After this, getCurrentHouseId finds no stored id and picks a house again once a list is
     * cached.
     */
    fun clearHouses(){
        houses = null
        setCurrentHouseId("")
    }

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HouseManager() }
    }
}

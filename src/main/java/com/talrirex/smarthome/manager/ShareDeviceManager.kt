/*
 * Keeps this account's device-sharing state and passes share actions to the Elink sdk, reporting
 * each outcome as a ShareDeviceEvent posted on the default EventBus. queryShareDevices fills the
 * outgoing list and the deviceId lookup map. queryFriendShareDevices fills the incoming list.
 * Action methods start an sdk request and, from its callback, post an event whose type tells which
 * action finished and whose errorCode is 0 on success. deleteShareDevice reads the lookup map, so
 * queryShareDevices must have loaded that device first.
 */
package com.talrirex.smarthome.manager

import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.impl.SceneShareRepo
import com.raltevio.elink.type.DeviceInfo2
import com.raltevio.elink.type.SharedStatus as DeviceSharedStatus
import com.raltevio.elink.type.HouseInfo
import com.raltevio.elink.type.SharedPermission
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.CustomOkOrFailList as OkOrFailList
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.event.ShareDeviceEvent
import org.greenrobot.eventbus.EventBus

/**
 * 分享设备manager（APP告诉物联sdk要分享设备给谁，物联sdk告诉APP，分享是否成功）
 */
class ShareDeviceManager private constructor() {
    private val TAG = "ShareDeviceManager"
    /**
     * 记录的是此账号分享给别人的设备
     */
    private val devices = ArrayList<HouseInfo>()

    /**
     * 记录的是此账号接收到的设备分享
     */
    private val friendShareDevices = ArrayList<DeviceInfo2>()
    /**
     * 未接受设备
     */
    private val pendingShareDevices = ArrayList<DeviceInfo2>()
    /**
     * 当前deviceID
     */
    private var currentDeviceId: String? = null
    /**
     * 用于删除分享设备操作
     */
    private val deviceMap = LinkedHashMap<String, HouseInfo>()

    fun getCurrentDeviceId(): String? {
        return currentDeviceId
    }

    fun setCurrentDeviceId(deviceId: String) {
        this.currentDeviceId = deviceId
    }

    /**
     * Returns the cached list itself, not a copy, so callers see later refreshes and must not rely
     * on it staying unchanged.
     */
    fun getShareDeviceList(): MutableList<DeviceInfo2> {
        return friendShareDevices
    }

    fun getDevice(deviceId: String):HouseInfo? {
        return deviceMap[deviceId]
    }

    companion object {
        /**
         * Created on first access under a lock, so there is one shared instance per process.
         */
        @get:JvmName("lazyInstance") private val instance: ShareDeviceManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareDeviceManager()
        }
        fun getInstance(): ShareDeviceManager {
            return this.instance
        }
    }

    /**
     * 发送通知到android
     *
     * @param errorCode
     */
    fun sendShareDeviceEvent(type: Int, errorCode: Int) {
        LogUtil.debug(TAG, "sendShareDeviceEvent:" + type)
        val event = ShareDeviceEvent()
        event.type = type
        event.errorCode = errorCode
        EventBus.getDefault().post(event)
    }

    /**
     * 查询分享设备列表--此账号分享给别人的设备
     *
     * @param houseId
     * @param callback
     */
    fun queryShareDevices(houseId: String, callback: Callback2<List<HouseInfo>>) {
        //查询设备分享信息
        ElinkSdk.shareManager.getSubDeviceList(houseId, object : Callback2<List<HouseInfo>>{
            override fun onError(i: Int) {
                callback.onError(i)
            }

            override fun onSuccess(data: List<HouseInfo>) {
                devices.clear()
                devices.addAll(data)

                // Lookup entries are only added or overwritten here, never removed.
                for (i in devices.indices) {
                    deviceMap.put(devices.get(i).deviceId, devices.get(i))
                }
                callback.onSuccess(data)
            }

        })
    }

    /**
     * 分享设备给好友
     *
     * @param target     分享对象
     * @param deviceIds 需要分享的设备id列表
     * @param sharedPermission  分享的权限
     */
    fun shareDevices(target: String, deviceIds: List<String>, sharedPermission: SharedPermission) {
        //分享设备
            val callback2 = object : Callback2<OkOrFailList<String>> {
                override fun onError(errorCode: Int) {
                    sendShareDeviceEvent(1, errorCode)
                }

                override fun onSuccess(data: OkOrFailList<String>) {
                    LogUtil.debug(TAG, "shareDevices:设备分享成功,$data")
                    // An empty okList means no device was shared and is reported as -1; a partial
                    // result with at least one ok id is still reported as 0.
                    val errorCode = if (data.okList.isEmpty()) -1 else 0
                    sendShareDeviceEvent(1, errorCode)
                }
            }
        ElinkSdk.shareManager.shareDevice(target, deviceIds, sharedPermission,callback2)
    }

    /**
     * 分享场景给好友：逐个场景请求，全部成功或第一个失败时发送事件 1（与分享设备相同）
     *
     * @param target     分享对象
     * @param sceneIds  需要分享的场景id列表
     * @param sharedPermission  分享的权限
     */
    fun shareScenes(target: String, sceneIds: List<String>, sharedPermission: SharedPermission) {
        // An empty list posts a success event, which is also how the chain ends once every scene
        // has been shared.
        val sceneId = sceneIds.firstOrNull() ?: return sendShareDeviceEvent(1, 0)
        AsyncUtils.launchDefault {
            SceneShareRepo.shareSceneWithPermission(object : RoomRequest {
                override fun onError(errorCode: Int) {
                    sendShareDeviceEvent(1, errorCode)
                }

                override fun onRequestDone() {
                    LogUtil.debug(TAG, "shareScenes:场景分享成功,$sceneId")
                    // Recursing on the remaining ids shares scenes one at a time, in order; for
                    // ["a","b"] the request for "a" completes, then "b", then the empty list posts
                    // (1, 0). A failure posts its code and stops the chain.
                    shareScenes(target, sceneIds.drop(1), sharedPermission)
                }
            }, target, sceneId, sharedPermission)
        }
    }

    /**
     * 查询分享场景列表--此账号在该家庭分享给别人的场景（场景id、名称、图标与分享状态，按设备分享的形式给出）
     */
    fun queryShareScenes(houseId: String, callback: Callback2<List<HouseInfo>>) {
        AsyncUtils.launchDefault {
            SceneShareRepo.getSceneShareListByHouse(true, object : Callback2<Any> {
                override fun onError(errorCode: Int) {
                    callback.onError(errorCode)
                }

                override fun onSuccess(data: Any) {
                    // Items that are not maps are dropped; each scene becomes a HouseInfo so it
                    // can be shown in the same form as a shared device.
                    val scenes = (data as List<*>).filterIsInstance<Map<*, *>>().map { scene ->
                        HouseInfo().apply {
                            // sceneId must be a String; the name and icon fall back to empty
                            // strings when absent.
                            deviceId = scene["sceneId"] as String
                            deviceAliasName = scene["sceneName"] as? String ?: ""
                            deviceIcon = scene["sceneIcon"] as? String ?: ""
                            // A missing or non-list shareList gives an empty sharedStatus list.
                            sharedStatus = (scene["shareList"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { share ->
                                DeviceSharedStatus().apply {
                                    friendUid = share["friendUid"] as? String ?: ""
                                    // Without a statusDesc string, the default sharedInfo of the
                                    // new DeviceSharedStatus is kept.
                                    sharedInfo = share["statusDesc"] as? String ?: sharedInfo
                                    createTime = share["createTime"] as? String ?: ""
                                }
                            }.toMutableList()
                        }
                    }
                    callback.onSuccess(scenes)
                }
            }, houseId)
        }
    }

    /**
     * 删除分享的设备
     * @param target
     * @param deviceId
     */
    fun deleteShareDevice(target: String, deviceId: String) {

        ElinkSdk.shareManager.renameDevice(target, deviceId, object : RoomRequest{
            override fun onError(errorCode: Int) {
                sendShareDeviceEvent(2, errorCode)
            }

            override fun onRequestDone() {
                // Requires queryShareDevices to have cached this deviceId; the cast allows editing
                // the cached list so the cache matches without a new query.
                val shareList = deviceMap[deviceId]!!.sharedStatus as MutableList<DeviceSharedStatus>
                var j = -1
                // Keeps the last matching index, so if target appears more than once only its last
                // entry is removed.
                for (i in shareList.indices){
                    if (shareList[i].friendUid == target){
                        j = i
                    }
                }
                LogUtil.debug(TAG, "shareLists=$shareList,positon=$j")
                /**
                 * 删除分享设备列表中的设备
                 */
                if (j != -1){
                    shareList.removeAt(j)//更新缓存
                }
                LogUtil.debug(TAG, "删除后：=" + deviceMap.get(deviceId)!!.sharedStatus)
                sendShareDeviceEvent(2, 0)//发送事件
            }

        })
    }


    /**
     * 拒绝分享--拒绝好友的设备分享
     * @param deviceId
     * @param friendUid
     */
    fun refuseShare(deviceId: String, friendUid: String) {
        LogUtil.debug(TAG, "refuse---")
        // Hands the device and friend to the sdk; event 7 carries the result.
        ElinkSdk.shareManager.changeDeviceRoom(deviceId, friendUid, object : RoomRequest{
            override fun onError(errorCode: Int) {
                sendShareDeviceEvent(7, errorCode)
            }
            override fun onRequestDone() {
                sendShareDeviceEvent(7, 0)
            }
        })
    }

    /**
     * 查询好友分享设备列表
     */
    fun queryFriendShareDevices() {
        val taskManager = ElinkSdk.shareManager
        val callback2 = object : Callback2<List<DeviceInfo2>> {


            override fun onError(errorCode: Int) {
                sendShareDeviceEvent(5, errorCode)
            }

            override fun onSuccess(data: List<DeviceInfo2>) {
                LogUtil.debug(TAG, "requestShareDevice 好友分享设备" + data)
                // Clearing first makes the incoming list match only the latest response.
                friendShareDevices.clear()
                friendShareDevices.addAll(data)
                sendShareDeviceEvent(5, 0)
            }
        }
        taskManager.getDeviceList(callback2)
    }

    /**
     * 接受分享
     *
     * @param deviceId
     */
    fun acceptDeviceShare(deviceId: String) {
        val taskManager = ElinkSdk.shareManager
        val dealComplete = object : RoomRequest{

            override fun onError(errorCode: Int) {
                sendShareDeviceEvent(3, errorCode)
            }

            override fun onRequestDone() {
                // Reloads the current house's devices before posting, so listeners that read
                // DeviceManager after the event see the accepted device.
                DeviceManager.instance.loadDevicesForHouse(HouseManager.instance.getCurrentHouseId())//更新缓存
                sendShareDeviceEvent(3, 0)
            }
        }
        taskManager.acceptShare(deviceId, dealComplete)
    }

}

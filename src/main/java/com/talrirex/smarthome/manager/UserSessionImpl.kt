package com.talrirex.smarthome.manager

import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.lelevoice.LeleVoiceManager

/**
 * InitManager's user session, through the managers: the cloud login with the stored account
 * token, then the current house's houses, rooms, devices and scenes, and the voice service.
 */
class UserSessionImpl : InitManager.UserSession {

    private val tag = "UserSession"

    override fun syncOrLogin() {
        if (InitManager.isInitialized()) {
            syncData()
            return
        }
        // Without a stored account token the user logs in from the screens first.
        if (AccountManager.instance.token.isEmpty()) {
            LogUtil.debug(tag, "no account token, cloud login waits for the user")
            return
        }
        AccountManager.instance.loginWithCallback(object : AccountManager.AccountCallback {
            override fun onStart() {
                LogUtil.debug(tag, "cloud login failed")
                InitManager.setInitialized(false)
            }

            override fun onFinish() {
                LogUtil.debug(tag, "cloud login done")
                InitManager.setInitialized(true)
                syncData()
            }
        })
    }

    override fun syncData() {
        HouseManager.instance.loadHouses()
        val houseId = HouseManager.instance.getCurrentHouseId()
        if (houseId.isEmpty()) {
            return
        }
        RoomManager.instance.loadRooms(houseId)
        DeviceManager.instance.loadDevicesForHouse(houseId)
        SceneManager.instance.loadSceneList(houseId)
    }

    override fun initVoice() {
        val houseId = HouseManager.instance.getCurrentHouseId()
        LeleVoiceManager.start(BaseApplication.appId, houseId, AccountManager.instance.token,
                BaseApplication.isOnline, LeleVoiceManager.listener)
    }

    override fun clearUserData() {
        LeleVoiceManager.stop()
        HouseManager.instance.clearHouses()
        RoomManager.instance.clearAllRooms()
        DeviceManager.instance.clearDevices()
        SceneManager.instance.clearScenes()
    }
}

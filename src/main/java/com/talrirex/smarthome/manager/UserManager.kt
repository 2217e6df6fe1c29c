/*
 * Looks up a user's uid from a phone number through the Elink session manager and reports the
 * result as a UserEvent on the default EventBus. A single instance is created lazily under a lock
 * and shared through getInstance.
 */
package com.talrirex.smarthome.manager

import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.event.UserEvent
import org.greenrobot.eventbus.EventBus

/**
 * 好友和群manager
 *
 */
class UserManager private constructor(){
    companion object {

        @get:JvmName("lazyInstance") private val instance : UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserManager()
        }

        fun getInstance() : UserManager {
            return this.instance
        }
    }

    /**
     * 发送通知到android
     *
     * @param errorCode
     */
    fun sendUserEvent(type: Int, errorCode: Int, uuid:String?) {

        val event=UserEvent()
        event.type = type
        event.errorCode = errorCode
        event.uuid = uuid
        EventBus.getDefault().post(event)

    }

    fun queryUidByPhone(phoneNumber:String){
        ElinkSdk.sessionManager.findUserUid(phoneNumber,object : Callback2<String>{
            override fun onError(time: Int) {
                LogUtil.debug("UserManager","==queryUidByPhone fail==")
                // The sdk code is offset by 1000, so an sdk error 5 posts errorCode 1005.
                sendUserEvent(1,time+1000,null)
            }

            override fun onSuccess(data: String) {
                LogUtil.debug("UserManager","==queryUidByPhone success==")
                sendUserEvent(1,0,data)
            }

        })
    }
}

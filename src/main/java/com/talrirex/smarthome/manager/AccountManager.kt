/*
 * Keeps one process-wide account state in a lazy singleton. It caches credentials and tokens, and
 * fills token and deviceId from shared preferences on first read. loginWithCallback hands the
 * cached token to the SDK session, and on success saves the returned value as the stored elink
 * token and as deviceId. Results go out as AccountEvent posts on the default EventBus.
 */
package com.talrirex.smarthome.manager

import android.text.TextUtils
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.TokenCallback
import com.talrirex.jdsdk.auth.AuthHelper
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.manager.event.AccountEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class AccountManager private constructor() {
    private var username = ""
    private var password = ""

    var isSignedIn = false
    var rememberPassword = true
    var userid = ""
    var uid = ""
    var accountId = ""
    var loggedIn = false
    var token = ""
        get() {
            // Falls back to the stored value when nothing is cached yet
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceManager.instance.token
            }
            return field
        }
    var deviceId = ""
        get() {
            // Same lazy fallback as token. Once the field is non-empty, later changes in the
            // preferences are not picked up until deviceId is assigned again.
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceManager.instance.elinkToken
            }
            return field
        }
    var refreshToken = ""
    var nickname = ""
    var sessionKey = ""
    var sessionSecret = ""

    interface AccountCallback {
        fun onStart()
        fun onFinish()
    }

    /**
     * Subscribers to the default EventBus get the event. The login paths send type 1, with
     * errorCode 0 on success and the SDK code on error.
     */
    fun notifyState(type: Int, errorCode: Int) {
        val event = AccountEvent()

        event.type = type
        event.errorCode = errorCode

        EventBus.getDefault().post(event)
    }

    fun loginWithCallback(callback: AccountCallback) {

        // The token getter runs here, so a stored token is used if none is cached yet.
        ElinkSdk.sessionManager.setToken(token, object : TokenCallback {
            override fun onError(errorCode: Int) {

                callback.onStart()

                notifyState(1, errorCode)

            }

            override fun onSuccess(data: String) {
                callback.onFinish()

                notifyState(1, 0)

                val token = data

                // Saving first makes the value available to the deviceId fallback in later reads.
                SharedPreferenceManager.instance.elinkToken = token
                deviceId = token
            }

        })
    }

    fun loadAuthInfo() {
        // The fields change some time after this returns. If result.data is null, they stay as
        // they were.
        GlobalScope.launch {
            val result = AuthHelper.getUserInfo()
            result.data?.let {
                nickname = it.userNick
                sessionKey = it.uid
                sessionSecret = it.avatar
            }
        }
    }

    companion object {
        /**
         * Because the constructor is private, this is the only instance, and SYNCHRONIZED builds
         * it once even when several threads touch it at the same time.
         */
        val instance: AccountManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AccountManager()
        }
    }
}

package com.talrirex.smarthome.manager

import android.provider.Settings
import com.letv.loginsdk.ZenroMexLoginSdkFactory
import com.talrirex.smarthome.application.BaseApplication

/**
 * Starts the account (login) SDK for InitManager.
 */
class LoginSdkStarter : BaseApplication.ComponentLifecycle {

    override fun init() {
        val app = BaseApplication.getInstance()
        val deviceId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        ZenroMexLoginSdkFactory.getInstance()
                .initSdk(app, deviceId)
                .setDebugMode(BaseApplication.isDebug)
    }

    override fun finish() {
    }
}

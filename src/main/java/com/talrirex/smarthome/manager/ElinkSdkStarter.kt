package com.talrirex.smarthome.manager

import android.provider.Settings
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.SdkInitOptions
import com.raltevio.elink.utils.CachedLogger
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.common.utils.AppUtils

/**
 * Starts the home-cloud SDK (elink) for InitManager: environment, credentials, the device's
 * identity and the init options.
 */
class ElinkSdkStarter : BaseApplication.ComponentLifecycle {

    override fun init() {
        val app = BaseApplication.getInstance()
        val deviceId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        ElinkSdk.enableDebug(BaseApplication.isDebug)
        // the log files that feedback uploads (CachedLogger.zipLogs)
        CachedLogger.init(app)
        // "release" is the production cloud, anything else the development one.
        ElinkSdk.configureCache(BaseApplication.serverUrl == "release")
        ElinkSdk.setAppCredentials(BaseApplication.appId, BaseApplication.appName)
        ElinkSdk.registerPackage(deviceId, app.packageName)
        ElinkSdk.setInitOptions(SdkInitOptions(BaseApplication.appId, BaseApplication.appName,
                app.packageName, AppUtils.getVersionName(app), android.os.Build.MODEL,
                android.os.Build.VERSION.RELEASE, deviceId))
    }

    override fun finish() {
    }
}

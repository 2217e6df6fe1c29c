package com.talrirex.smarthome.manager

import com.talrirex.jdsdk.SdkInitializer
import com.talrirex.smarthome.application.BaseApplication

/**
 * Starts the JD cloud adapter for InitManager, in the same environment as the home cloud.
 */
class JdSdkStarter : BaseApplication.ComponentLifecycle {

    override fun init() {
        SdkInitializer.initSdk(BaseApplication.getInstance(), BaseApplication.serverUrl == "release")
    }

    override fun finish() {
    }
}

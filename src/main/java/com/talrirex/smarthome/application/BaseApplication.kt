package com.talrirex.smarthome.application

import android.app.Application
import com.talrirex.smarthome.common.utils.LogUtil

/**
 * Application base: holds the running environment (set by App.finishComponents before
 * InitManager starts the SDKs) and the components that register themselves by class name.
 */
open class BaseApplication : Application() {

    /**
     * A module that lives with the application: init() when the application (re)starts its
     * components, finish() when it lets them go.
     */
    interface ComponentLifecycle {
        fun init()
        fun finish()
    }

    /** Components started by onAppInit, by class name. */
    private val components = LinkedHashMap<String, ComponentLifecycle>()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * Starts each component of [componentNames] that is not running yet. A component whose class
     * is not in the build, or whose init throws, is logged and skipped (and tried again next time).
     */
    fun onAppInit() {
        for (name in componentNames) {
            if (components.containsKey(name)) {
                continue
            }
            try {
                val component = Class.forName(name).newInstance() as ComponentLifecycle
                component.init()
                components[name] = component
                LogUtil.debug(TAG, "component started: $name")
            } catch (e: ClassNotFoundException) {
                LogUtil.warn("component not in the build: $name")
            } catch (e: Exception) {
                // One component failing to start does not keep the others from starting.
                LogUtil.error(TAG, "component failed to start: $name", e)
            }
        }
    }


    companion object {
        private const val TAG = "BaseApplication"

        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance

        /** The app variants; appId holds one of them. */
        const val alphaTag = "alpha"
        const val betaTag = "beta"
        const val gammaTag = "gamma"

        @JvmStatic
        var isDebug = false
        @JvmStatic
        var isTest = false
        @JvmStatic
        var isOnline = true
        @JvmStatic
        var appName = ""
        /** The cloud environment: "release" is production, anything else development. */
        @JvmStatic
        var serverUrl = "release"
        @JvmStatic
        var appId = gammaTag
        /** The speech host that voice sessions relay their events to (TCP); null opens no socket. */
        @JvmStatic
        var voiceHost: String? = null
        @JvmStatic
        var voicePort = 10000
        /** The cloud recogniser voice sessions upload to; null keeps the speech account file's ServiceUrl. */
        @JvmStatic
        var voiceServiceUrl: String? = null
        @JvmStatic
        var channel = "official"
        /** true: the production OTA server, false: the test one. */
        @JvmStatic
        var OTA_ENV = true
        /** How long a device set-up waits, in seconds. */
        @JvmStatic
        var timeoutSeconds = 60

        /** The components that onAppInit starts, by class name (InitManager lists them). */
        @JvmStatic
        val componentNames = ArrayList<String>()
    }
}

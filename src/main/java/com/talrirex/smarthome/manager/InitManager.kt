package com.talrirex.smarthome.manager

import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.common.utils.LogUtil

/**
 * Starts the app: the SDKs and the app's components (as BaseApplication.ComponentLifecycle, by
 * class name, in the order of [startOrder]), then the user's session. It also holds whether the
 * cloud session is up ("initialized": the cloud login succeeded).
 *
 * The session work (login to the cloud, loading houses, rooms, devices and scenes, the voice
 * service, clearing on logout) is done by the [UserSession] of [sessionClass].
 */
class InitManager private constructor() {

    /** The user's session as the managers hold it. */
    interface UserSession {
        /** Loads the current house's data when the cloud session is up, else logs in to the cloud. */
        fun syncOrLogin()
        fun syncData()
        fun initVoice()
        fun clearUserData()
    }

    private var session: UserSession? = null

    /** Starts the SDKs and components (each once an application), then the session. */
    fun init() {
        val app = BaseApplication.getInstance()
        LogUtil.enabled = BaseApplication.isDebug
        val names = BaseApplication.componentNames
        names.removeAll(startOrder)
        names.addAll(0, startOrder)
        app.onAppInit()
        if (session == null) {
            session = loadSession()
        }
        syncOrLogin()
    }

    fun syncOrLogin() {
        LogUtil.debug(TAG, "syncOrLogin, initialized: ${isInitialized()}")
        session?.syncOrLogin()
    }

    fun syncData() {
        session?.syncData()
    }

    fun initVoice() {
        session?.initVoice()
    }

    fun clearUserData() {
        session?.clearUserData()
    }

    private fun loadSession(): UserSession? {
        return try {
            Class.forName(sessionClass).newInstance() as UserSession
        } catch (e: ClassNotFoundException) {
            LogUtil.warn("user session not in the build: $sessionClass")
            null
        }
    }

    companion object {
        private const val TAG = "InitManager"

        /** The SDK starters, then the app's components; each is a BaseApplication.ComponentLifecycle. */
        @JvmStatic
        val startOrder = listOf(
            "com.talrirex.smarthome.manager.ElinkSdkStarter",
            "com.talrirex.smarthome.manager.LoginSdkStarter",
            "com.talrirex.smarthome.manager.JdSdkStarter",
            "com.talrirex.smarthome.remotecontrol.RemoteControlComponentImpl"
        )

        const val sessionClass = "com.talrirex.smarthome.manager.UserSessionImpl"

        private val sInstance: InitManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { InitManager() }

        @JvmStatic
        fun getInstance(): InitManager = sInstance

        @Volatile
        private var initializedState = false

        /** true while the cloud session is up (logged in). */
        @JvmStatic
        fun isInitialized(): Boolean = initializedState

        @JvmStatic
        fun setInitialized(initialized: Boolean) {
            initializedState = initialized
        }
    }
}

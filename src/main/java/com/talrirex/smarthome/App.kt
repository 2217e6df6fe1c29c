/*
 * Application class: MultiDex is installed when the base context attaches, then onCreate stores
 * the singleton, sets environment fields inherited from BaseApplication, and starts InitManager.
 */
package com.talrirex.smarthome

import android.content.Context
import android.support.multidex.MultiDex
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.manager.InitManager

class App : BaseApplication() {

    //设置运行环境相关配置
    private fun finishComponents(){

        isDebug = true
        isTest = true
        isOnline = true

        appName = "42"
        serverUrl = "release"
        appId = "gamma"


    }


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }


    companion object Companion {
        private lateinit var sInstance: App

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate assigns sInstance.
         */
        fun getInstance(): App {
            return sInstance
        }
    }

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        // Runs before InitManager.init, so those fields are already set when it starts.
        finishComponents()
        InitManager.getInstance().init()

    }
}

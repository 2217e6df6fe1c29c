/*
 * Single entry point that configures the SDK and hands out its services. Each service property
 * returns a fixed implementation object on every access, except feedback, which builds a new
 * FeedbackUploader on each read. The configuration methods write into shared singletons: AuthStore
 * for credentials and package registration, SdkLogger for the log level, and DomainConfig with
 * ApiClient for the server environment. The init block sets the non-debug log level when the
 * object first loads, so any later explicit enableDebug call overrides it.
 */
package com.raltevio.elink

import android.app.Application
import com.raltevio.elink.config.DomainConfig
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.auth.AuthStore
import com.raltevio.elink.impl.DeviceManagerImpl
import com.raltevio.elink.impl.DeviceServiceImpl
import com.raltevio.elink.impl.FeedbackUploader
import com.raltevio.elink.impl.HouseServiceImpl
import com.raltevio.elink.impl.MessageRepository
import com.raltevio.elink.impl.ProductRepositoryImpl
import com.raltevio.elink.impl.RoomApiImpl
import com.raltevio.elink.impl.SceneManagerImpl
import com.raltevio.elink.impl.UserApiImpl
import com.raltevio.elink.manager.NetworkConfigApi
import com.raltevio.elink.manager.ProductApi
import com.raltevio.elink.manager.SceneManager
import com.raltevio.elink.manager.SharedDeviceApi
import com.raltevio.elink.utils.SdkLogger

/**
 * Each getter returns the implementation of one job under its interface.
 */
object ElinkSdk {
    /**
     * Assigned only by setInitOptions and stays null until then, so readers must handle null.
     */
    var options: SdkInitOptions? = null
        private set

    private var application: Application? = null

    /**
     * 获取会话管理器（登录、登出、好友、用户查询）
     */
    val sessionManager: HouseController
        get() = UserApiImpl

    /**
     * 获取家庭服务
     */
    val houseManager: ItemManager
        get() = HouseServiceImpl

    /**
     * 获取房间服务
     */
    val roomService: DeviceController2
        get() = RoomApiImpl

    /**
     * 获取设备服务
     */
    val deviceService: DeviceService
        get() = DeviceServiceImpl

    /**
     * 获取设备分享管理器
     */
    val shareManager: SharedDeviceApi
        get() = DeviceManagerImpl

    /**
     * 获取场景管理器
     */
    val sceneManager: SceneManager
        get() = SceneManagerImpl

    /**
     * 获取消息服务
     */
    val messageService: DeviceRepository
        get() = MessageRepository

    /**
     * 获取产品服务
     */
    val productApi: ProductApi
        get() = ProductRepositoryImpl

    /**
     * 获取反馈上传（每次返回新实例）
     */
    val feedback: NetworkConfigApi
        get() = FeedbackUploader()

    init {
        enableDebug(false)
    }

    @Deprecated("暂时无用")
    fun attachApplication(context: Application) {
        application = context
    }

    fun setInitOptions(options: SdkInitOptions) {
        this.options = options
    }

    // 设置应用凭证
    fun setAppCredentials(appId: String, appKey: String) {
        AuthStore.setAppCredentials(appId, appKey)
    }

    // 开启调试时使用更详细的日志级别
    fun enableDebug(enable: Boolean) {
        // A true flag selects level 3 and a false flag selects level 4; SdkLogger receives these
        // numbers unchanged.
        SdkLogger.initLogger(if (enable) 3 else 4)
    }

    fun registerPackage(identifier: String, packageName: String) {
        AuthStore.setDeviceInfo(identifier, packageName)
    }

    /**
     * 设置服务环境
     * @param enable true为生产环境,false为开发环境
     */
    fun configureCache(enable: Boolean) {
        // Chooses the server domain from the flag: true selects prodDomain and false selects
        // devDomain.
        val domain = when (enable) {
            true -> DomainConfig.prodDomain
            false -> DomainConfig.devDomain
        }
        DomainConfig.currentDomain = domain
        // Runs after the domain assignment on every configureCache call, so the client is
        // re-initialised each time the environment is switched.
        ApiClient.init()
    }
}

/*
 * Runs device setup against the cloud device SDK: Wi-Fi provisioning of a product, adding
 * sub-devices through a gateway, and looking up products, bind status and setup guides. Each
 * public entry point moves its work onto a background coroutine and reports through the caller's
 * callback. The entry points check authorization, stop any earlier provisioning, and then hand
 * each device id that is found to configureDevice, which binds it, fetches its info and reports
 * success. All calls share one configTimer slot and the two managers, so starting a new flow
 * cancels the previous flow's timeout.
 */
package com.talrirex.jdsdk.device

import android.app.Activity
import com.google.gson.Gson
import com.jd.smartcloudmobilesdk.confignet.ConfigNetManager
import com.jd.smartcloudmobilesdk.confignet.WiFiConfigItem
import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice
import com.jd.smartcloudmobilesdk.gateway.GatewayManager
import com.jd.smartcloudmobilesdk.gateway.GatewaySubDevice
import com.jd.smartcloudmobilesdk.net.ResponseCallback
import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.ErrorCallback
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.handler
import com.raltevio.elink.manager.JdTokenManager
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.notifyErrorCallback
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.JdSdkErrors
import com.talrirex.jdsdk.auth.AuthHelper
import com.talrirex.jdsdk.SdkLogger
import kotlin.concurrent.schedule
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.yield
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.Timer
import java.util.TimerTask

object DeviceConfigurator {

    /**
     * Holds the one pending timeout. Each timer start cancels and replaces it, and every stop path
     * cancels it.
     */
    internal var configTimer: TimerTask? = null
    internal val gatewayManager = GatewayManager()
    internal val configNetManager = ConfigNetManager()

    /**
     * 未授权时回调错误并取消当前协程
     */
    suspend fun ensureAuthorized(callback: ErrorCallback) = coroutineScope {
        if (!AuthHelper.authorizeBlocking()) {
            callback.notifyErrorCallback(JdSdkErrors.NOT_AUTHORIZED.errorCode)
            cancel()
            yield()
        }
    }

    internal fun stopSmartConfig() {
        // Exceptions are swallowed so that callers always go on to report their result.
        try {
            configNetManager.stopSmartConfig()
            SdkLogger.info("停止配网 终止计时器1")
            configTimer?.cancel()
            SdkLogger.info("停止配网 终止计时器2")
        } catch (ignored: Throwable) {
        }
        SdkLogger.info("停止配网")
    }

    // 只取消倒计时
    internal fun clearConfigTimer() {
        configTimer?.cancel()
    }

    // 停止配网并以错误码回调
    internal fun dispatchCallback(callback: Callback2<*>, code: Int) {
        AsyncUtils.launchDefault { StopSmartConfigTask(callback, code).run() }
    }

    // 停止扫描并以错误码回调
    internal fun dispatchDelayedCallback(callback: Callback2<*>, code: Int) {
        AsyncUtils.launchDefault { DelayedResultTask(callback, code).run() }
    }

    // 超时后停止配网并回调失败
    private fun <T> startConfigTimer(callback: Callback2<in T>, timeoutSeconds: Int) {
        AsyncUtils.launchDefault {
            configTimer?.cancel()
            // The product is computed as a Long so large timeouts don't overflow Int. For example,
            // 90 seconds gives 90000 ms. The returned TimerTask is stored so that a later stop can
            // cancel it.
            configTimer = Timer().schedule(1000L * timeoutSeconds) {
                stopSmartConfig()
                callback.notifyErrorCallback(JdSdkErrors.UNKNOWN.errorCode)
            }
        }
    }

    // 超时后停止扫描并回调失败
    private fun <T> startScanTimer(callback: Callback2<in T>, timeoutSeconds: Int) {
        AsyncUtils.launchDefault {
            configTimer?.cancel()
            configTimer = Timer().schedule(1000L * timeoutSeconds) {
                gatewayManager.stopScan()
                callback.notifyErrorCallback(JdSdkErrors.UNKNOWN.errorCode)
            }
        }
    }

    internal fun startOneStepConfig(
        productId: String,
        ssid: String,
        password: String,
        categoryId: String,
        extraInputs: String?,
        callback: DeviceOpCallback
    ) {
        // moids records each device id already handed off. If the callback reports the same id
        // again, the device is not bound a second time.
        val moids = ConcurrentSkipListSet<String>()
        val waiting = AtomicBoolean(false)
        val config = WiFiConfigItem(ssid, password, productId)
        SdkLogger.debug("startOneStepConfig $config")

        // 一步式配网
        configNetManager.startSmartConfig(
            config,
            object : WiFiConfigCallback {
                override fun onSuccess(response: String?) {
                    // A null or empty response is ignored rather than treated as a failure.
                    val deviceId = response.orEmpty()
                    // 同一设备只绑定一次
                    if (deviceId.isEmpty() || !moids.add(deviceId)) {
                        return
                    }
                    AsyncUtils.launchDefault {
                        // Positional arguments fill configureDevice's parameters in order:
                        // productId goes to ssid, and categoryId goes to houseId.
                        configureDevice(deviceId, productId, categoryId, extraInputs, callback)
                    }
                }

                override fun onFail(response: String?) {
                    stopSmartConfig()
                    callback.notifyErrorCallback(JdSdkErrors.UNKNOWN.errorCode)
                }
            }
        )
    }

    /**
     * 配网(入口)
     */
    fun startWifiConfig(
        uuid: String, wifiSSID: String, wifiPwd: String,
        houseId: String, extraInputs: String?,
        delayTime: Int,
        callback: DeviceOpCallback
    ) {
        SdkLogger.debug("startWifiDeviceConfig ${AsyncUtils.isMainThread()}")
        // The order matters. Authorization runs first, then any earlier provisioning and timer are
        // stopped, then the new timeout is armed before the product lookup. This way the timeout
        // also covers the lookup.
        AsyncUtils.launchDefault {
            ensureAuthorized(callback)
            stopSmartConfig()
            startConfigTimer(callback, delayTime)
            //开始
            when (queryConfigType(uuid)) {
                1 -> {
                    startOneStepConfig(
                        uuid,
                        wifiSSID,
                        wifiPwd,
                        houseId,
                        extraInputs,
                        callback
                    )
                }

                else -> {
                    stopSmartConfig()
                    callback.notifyErrorCallback(JdSdkErrors.UNKNOWN.errorCode)
                }
            }
        }
    }

    suspend fun queryBindStatus(productUuid: String): Int {
        SdkLogger.debug("getBindStatus [$productUuid]")
        return suspendCoroutine { cont ->
            val uuids = JSONArray(listOf(productUuid))
            ConfigNetManager.getBindStatus(uuids, object : ResponseCallback() {
                override fun onSuccess(msg: String?) {
                    // The result is -1 on failure, when the body can't be parsed, or when "status"
                    // is missing. Callers can't tell these cases apart.
                    cont.resume(runCatching { JSONObject(msg).optInt("status", -1) }.getOrDefault(-1))
                }

                override fun onFailure(msg: String?) {
                    cont.resume(-1)
                }
            })
        }
    }

    internal suspend fun configureDevice(
        id: String,
        ssid: String,
        houseId: String,
        extraInfos: String?,
        callback: DeviceOpCallback
    ) {
        // Stopping here cancels the timeout, so a device found before the deadline doesn't also
        // receive the timeout error.
        stopSmartConfig()
        AsyncUtils.runWithCallbackSuspend(true, callback) {
            // 绑定
            JdTokenManager.bindDevice(id, ssid, "jd", houseId, extraInfos)
            // 查询
            val device = ElinkSdk.deviceService.fetchDeviceInfo(id)
            callback.notifyCallbackSuccess(device)
        }
    }

    internal fun describeGatewayDevice(item: GatewayDevice): String {
        // trimMargin removes everything up to and including each leading '|'. The sub-device text
        // is nested after a blank line.
        return """"
            |GatewayDevice:
            |product_uuid=${item.product_uuid}
            |feed_id=${item.feed_id}
            |device_name=${item.device_name}
            |device_id=${item.device_id}
            |subDevice=
            |
            |${describeGatewaySubDevice(item.subDevice)}
            |""".trimMargin()
    }

    private fun describeGatewaySubDevice(item: GatewaySubDevice): String {
        return """
            |GatewaySubDevice:
            |sub_add_type=${item.sub_add_type}
            |img_url=${item.img_url}
            |product_id=${item.product_id}
            |product_uuid=${item.product_uuid}
            |product_name=${item.product_name}
            |protocol=${item.protocol}
            |""".trimMargin()
    }

    fun fetchGatewayList(callback: RoomRequest) {
        AsyncUtils.launchDefault {
            // The device-list payload is not read. The caller only learns whether the request
            // succeeded.
            DeviceControlManager.getDeviceList(
                createResponseCallback({
                    callback.notifySdkSuccess()
                }, {
                    callback.notifyErrorCallback(JdSdkErrors.UNKNOWN.errorCode)
                })
            )
        }
    }

    fun fetchGatewayDevices(callback: RoomRequest) {
        AsyncUtils.launchDefault {
            //扫描 子设备
            configTimer = gatewayManager.addSubDeviceToGateway(object :
                GatewayManager.WeakDataWeakSubDevicesCallback() {
                //扫描到设备
                override fun onSuccess(device: GatewayDevice) {
                    SdkLogger.debug("onSuccess, ${describeGatewayDevice(device)}")
                }

                override fun onOperatorSuccess(device: String) {
                    SdkLogger.debug("onOperatorSuccess, $device")
                    // getString throws if the response has no "deviceId" key. The id is only
                    // logged before success is reported.
                    val gateWayId = JSONObject(device).getString("deviceId")
                    SdkLogger.debug("onSuccess gateway wid=$gateWayId")
                    callback.notifySdkSuccess()
                }

                //绑定失败
                override fun onFail(errorCode: Int, message: String?) {
                    SdkLogger.debug("onFail $errorCode $message")
                    callback.notifyErrorCallback(errorCode)
                    // The error is reported before provisioning is stopped.
                    stopSmartConfig()
                }
            })
        }
    }

    internal suspend fun stopScanAndCancelTimer() {
        // Errors are swallowed, like in stopSmartConfig. If stopScan throws, the cancel line is
        // skipped.
        try {
            gatewayManager.stopScan()
            configTimer?.cancel()
        } catch (ignored: Throwable) {
        }
    }

    internal suspend fun queryConfigType(productId: String): Int {
        //DeviceConfigType 配网类型
        var result: Int = 0
        try {
            suspendCoroutine<Unit> { cont ->
                ConfigNetManager.getProductByProductUuid(productId,
                    createResponseCallback({ itMsg ->
                        result = runCatching { JSONObject(itMsg).optInt("config_type") }.getOrDefault(0)
                        SdkLogger.debug("getProductByProductUuid $productId $itMsg")
                        cont.resume(Unit)
                    }, { itMsg ->
                        SdkLogger.info("getProductByProductUuid $productId error $itMsg")
                        // Resuming with an exception sends control to the catch below, which logs
                        // it and returns the default 0.
                        cont.resumeWithException(Exception(itMsg))
                    })
                )
            }
        } catch (e: Exception) {
            SdkLogger.info(" configtype exception " + e)
            e.printStackTrace()
        }
        SdkLogger.info("configtype is " + result)
        return result
    }

    internal suspend fun getSupportSubDevices(gatewayProductId: String): List<GatewaySubDevice> {
        SdkLogger.debug("getSupportSubDevices $gatewayProductId")
        return suspendCoroutine { cont ->
            GatewayManager.getSubDevices(
                gatewayProductId,
                createResponseCallback({ itMsg ->
                    runCatching { Gson().fromJson(itMsg, Array<GatewaySubDevice>::class.java).toList() }
                        .onSuccess { cont.resume(it) }
                        .onFailure { cont.resumeWithException(it) }
                }, { errMessage ->
                    cont.resumeWithException(Exception(errMessage))
                })
            )
        }
    }

    fun createResponseCallback(
        onSuccess: (String) -> Unit, onError: (String) -> Unit
    ): ResponseCallback {
        return object : ResponseCallback() {
            override fun onSuccess(msg: String?) {
                // A null message from the SDK arrives as an empty string, so handlers never see
                // null.
                onSuccess(msg.orEmpty())
            }

            override fun onFailure(msg: String?) {
                onError(msg.orEmpty())
            }
        }
    }

    fun addSubDevice(
        activity: Activity?,
        gatewayDeviceId: String,
        subDevUUID: String,
        houseId: String,
        extra_inputs: String?,
        configType: Int,
        callback: DeviceOpCallback
    ) {
        AsyncUtils.launchDefault {
            // The scan and its timeout are stopped before confirming, so the scan timeout can't
            // fire during the add.
            ensureAuthorized(callback)
            stopScanAndCancelTimer()
            // 添加
            gatewayManager.confirmAddSubdevices(
                activity,
                gatewayDeviceId,
                configType,
                object : GatewayManager.WeakDataWeakSubDevicesCallback() {
                    override fun onSuccess(device: GatewayDevice) {
                        SdkLogger.debug("onSuccess ${describeGatewayDevice(device)}")
                    }

                    override fun onOperatorSuccess(device: String) {
                        SdkLogger.debug("onOperatorSuccess $device")
                        // This response is read with the key "device_id", while
                        // fetchGatewayDevices reads "deviceId". getString throws when the key is
                        // absent.
                        val deviceId = JSONObject(device).getString("device_id")
                        //添加成功后
                        AsyncUtils.launchDefault {
                            // Binding runs in a new coroutine so the SDK callback returns at once.
                            // subDevUUID fills configureDevice's ssid parameter.
                            configureDevice(deviceId, subDevUUID, houseId, extra_inputs, callback)
                        }
                    }

                    //绑定失败
                    override fun onFail(errorCode: Int, message: String?) {
                        SdkLogger.debug("onFail $errorCode $message")
                        callback.notifyErrorCallback(errorCode)
                        stopSmartConfig()
                    }
                })
        }
    }

    fun querySubDeviceProduct(subDevUUID: String, callback: Callback2<in DeviceConfigDesc>) {
        // Exceptions thrown while loading go to the handler built from the callback.
        AsyncUtils.launchWithExceptionHandler(callback.handler()) {
            // 子设备说明书
            loadProductManual(callback, subDevUUID)
        }
    }

    fun queryProduct(uuid: String, callback: Callback2<in DeviceConfigDesc>) {
        // This call uses launchDefault without the callback's handler, unlike the two sub-device
        // queries.
        AsyncUtils.launchDefault {
            // 配网说明
            FetchConfigDescTask(uuid, callback).run()
        }
    }

    fun queryGatewaySubDevice(
        gatewayDeviceId: String,
        subDevUUID: String,
        callback: Callback2<in DeviceConfigDesc>
    ) {
        AsyncUtils.launchWithExceptionHandler(callback.handler()) {
            // 查询网关子设备的说明书
            loadSubDeviceManual(callback, gatewayDeviceId, subDevUUID)
        }
    }
}

/*
 * Runs Tuya device pairing for DeviceConfigurator as polling loops: the Wi-Fi, wired and
 * sub-device starts each schedule an AsyncUtils timer whose ticks launch coroutines that ask
 * ElinkTuyaApi for a newly bound device, and whose expiry reports CONFIG_EXPIRED. A found id
 * becomes a Device through ElinkSdk.deviceService.fetchDeviceInfo. The singleton's fields carry
 * state between ticks: data holds the token and house id that Wi-Fi and wired scans need,
 * discoveryTime the sub-device discovery value, and timerTask the active timer. The stop methods
 * end Tuya config or gateway discovery, then call okBlock.
 */
package com.talrirex.elink.tysample

import android.content.Context
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.manager.ConfigParam
import com.raltevio.elink.manager.DeviceConfigDesc
import com.raltevio.elink.manager.DeviceConfigurator
import com.raltevio.elink.manager.ElinkTuyaApi
import com.raltevio.elink.notifyCallbackError
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ProductDetail
import com.raltevio.elink.type.ErrorFactory
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.SdkLogger
import com.raltevio.elink.utils.runOnMain
import com.tuya.smart.config.TuyaConfig
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

object TuyaSdk : DeviceConfigurator {
    /**
     * Value from enableGateway(parentDeviceId), passed to reportDiscoveredDevice as time; while it
     * is null, sub-device ticks skip scanning.
     */
    private var discoveryTime: String? = null
    /**
     * One handle shared by all flows: each start overwrites it, so cancelTimerTask cancels only
     * the latest timer.
     */
    private var timerTask: TimerTask? = null
    private var tag = "TuyaSdk"
    /**
     * Holds (token, houseId); reset to empty when a Wi-Fi or wired flow starts and filled after
     * startConfig returns, so scanWifiDevice waits until then.
     */
    private var data: Pair<String,String> = Pair("","")
    override fun startWifiConfig(
        context: Context,
        param: ConfigParam.WifiParam,
        configType: Int,
        okBlock: (Device) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        SdkLogger.debugTagged(tag, "startWifiDeviceConfig $param ${param.wifiSSID}" )
        AsyncUtils.launchDefault {
            runCatching {
                data = Pair("","")
                // Atomic because ticks launch separate coroutines; once a scan sets it, the next
                // tick cancels the timer instead of scanning.
                val hasWifiDevice = AtomicBoolean(false)
                // configType goes in the slot that startSubDeviceScan fills with its timeout; this
                // tick reports no countdown.
                timerTask = AsyncUtils.scheduleTimer(configType, 1, tick = {
                    if (!hasWifiDevice.get()) {
                        AsyncUtils.launchDefault {
                            scanWifiDevice {
                                hasWifiDevice.set(true)
                                // The flag is set before the lookup, so a failed fetchDeviceInfo
                                // still ends scanning and is reported as WIFI_CONFIG_SCAN_FAILED.
                                runCatching { ElinkSdk.deviceService.fetchDeviceInfo(it) }
                                    .onSuccess(okBlock)
                                    .onFailure { e ->
                                        errBlock(ErrorFactory.createError(TuyaSdkErrors.WIFI_CONFIG_SCAN_FAILED.errorCode, "$e"))
                                    }
                            }
                        }
                    } else {
                        cancelTimerTask()
                    }
                }, expired = {
                    AsyncUtils.runBlock {
                        cancelTimerTask()
                        errBlock(ErrorFactory.createError(TuyaSdkErrors.CONFIG_EXPIRED.errorCode, "超时"))
                    }
                })
                var factory = ElinkTuyaApi.getTuyaToken()
                TuyaConfig.getEZInstance()
                    .startConfig(param.wifiSSID, param.wifiPwd, factory.region + factory.token + factory.secret)
                data = Pair(factory.token, param.houseId)
            }.apply {
                // Any throw from scheduling, the token fetch or startConfig is reported once as
                // WIFI_CONFIG_SCAN_FAILED with the exception's text.
                if (isFailure) {
                    errBlock(ErrorFactory.createError(TuyaSdkErrors.WIFI_CONFIG_SCAN_FAILED.errorCode, "${exceptionOrNull()}"))
                }
            }
        }
    }

    private fun cancelTimerTask() {
        timerTask?.cancel()
    }

    override fun startWiredConfig(
        context: Context,
        param: ConfigParam.WiredParam,
        configType: Int,
        okBlock: (Device) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        val callback = ZigbeeScanListener(okBlock, errBlock)
        // 60 is both the timer's first argument and the total in each onStateChanged: at tick 12,
        // ZigbeeScanListener prints onTimerTick 12/60.
        startZigbeeScan(context, param.houseId, 60, callback)
    }

    private fun startZigbeeScan(
        context: Context,
        houseId: String,
        configType: Int,
        callback: TuyaSdkCallback
    ) {
        AsyncUtils.launchDefault {
            data = Pair("","")
            println("startScanZigbeeGateway house:$houseId")
            val hasWifiDevice = AtomicBoolean(false)
            timerTask = AsyncUtils.scheduleTimer(
                configType,
                1,
                tick = { tick ->
                    AsyncUtils.runBlock {
                        callback.onStateChanged(
                            tick,
                            configType
                        )
                    }
                    if (!hasWifiDevice.get()) {
                        // Nothing here cancels the timer once the flag is set; notifyELinkBind
                        // does that before resolving the device.
                        AsyncUtils.launchDefault {
                            scanWifiDevice{
                                hasWifiDevice.set(true)
                                notifyELinkBind(it,callback)
                            }
                        }
                    }
                },
                expired = {
                    AsyncUtils.launchDefault {
                        cancelTimerTask()
                        callback.notifyCallbackError(
                            TuyaSdkErrors.CONFIG_EXPIRED.errorCode
                        )
                    }
                }
            )
            runCatching {
                val factory = ElinkTuyaApi.getTuyaToken()
                println("配网token $factory.")
                // Wired config gets the same region + token + secret string as the Wi-Fi flow,
                // plus the context.
                AsyncUtils.runBlock {
                    TuyaConfig.getWiredConfigInstance().startConfig(context,factory.region + factory.token + factory.secret)
                }
                data = Pair(factory.token, houseId)
            }.apply {
                if (isFailure) {
                    // Failures here carry the fixed code -500 and no exception detail.
                    callback.onError(-500)
                }
            }
        }
    }

    override fun startProductConfig(
        productDetail: ProductDetail,
        okBlock: (DeviceConfigDesc) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        // Picks setup instruction text by exact product key; two keys share one text, and any
        // other key gets ElinkError(-1).
        when (productDetail.productKey) {
            "wraEbAEmljR4EVtQ" -> {
                okBlock(
                    DeviceConfigDesc(desc = "请保持网关网络畅通，绿灯常亮"))
            }
            "ys3nkyyk" -> {
                okBlock(
                    DeviceConfigDesc(desc = "正面朝上，长按右边按键，直到指示灯闪烁"))
            }
            "xqdghblk" -> {

                okBlock(
                    DeviceConfigDesc(desc = "背面朝上，长按圆点按键，直到正面有绿灯闪烁"))
            }
            "1sp3edxh", "dyzyfwga" -> {

                okBlock(
                    DeviceConfigDesc(desc = "长按左下角的按键，直到右下角的指示灯闪烁"))
            }
            else -> errBlock(ElinkError(-1))
        }
    }

    override fun startLogin(
        houseId: String,
        deviceId: String,
        okBlock: (String) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        okBlock(deviceId)
    }

    override fun startWifiFlow(okBlock: () -> Unit, errBlock: (ElinkError) -> Unit) {
        // Stops EZ config and polling before reporting success; errBlock is never called.
        TuyaConfig.getEZInstance().stopConfig()
        cancelTimerTask()
        okBlock()
    }

    override fun startWiredFlow(okBlock: () -> Unit, errBlock: (ElinkError) -> Unit) {
        TuyaConfig.getWiredConfigInstance().stopConfig()
        okBlock()
    }

    override fun startSubConfigWithoutContext(param: ConfigParam.SubParam, okBlock: () -> Unit, errBlock: (ElinkError) -> Unit) {
        // The timer is cancelled first so no tick starts a sub-device scan while discovery is
        // switched off; okBlock goes to runOnMain only after that.
        AsyncUtils.launchDefault {
            cancelTimerTask()
            SdkLogger.debugTagged(tag, "stopSubDeviceConfig")
            // Turns gateway discovery off through enableGateway(..., 0).
            stopDeviceConfig(param.parentDeviceId)
            runOnMain(okBlock)
        }
    }

    /**
     * Used by the explicit stop and by the found-device and expiry paths of startSubDeviceScan, so
     * each of these exits switches discovery off.
     */
    private fun stopDeviceConfig(deviceId: String) {
        if (deviceId.isNotEmpty()) {
        }
        ElinkTuyaApi.enableGateway(deviceId, 0)
    }

    override fun startSubConfig(
        context: Context,
        param: ConfigParam.SubParam,
        configType: Int,
        okBlock: (Device) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        val callback = SubDeviceScanListener(okBlock, errBlock)
        // Sub-device scans also use a fixed 60 as timeout and countdown total.
        startSubDeviceScan(param.parentDeviceId, param.productDetail.productKey, param.houseId, 60, callback)
    }

    private fun startSubDeviceScan(
        parentDeviceId: String,
        parentProductKey: String,
        houseId: String,
        timeout: Int,
        callback: TuyaSdkCallback
    ) {
        AsyncUtils.launchDefault {
            // Cleared before scheduling, so ticks do nothing until resolveDeviceKey returns.
            discoveryTime = null
            val hasSubDevice = AtomicBoolean(false)
            timerTask = AsyncUtils.scheduleTimer(
                timeout,
                1,
                tick = { tick ->
                    callback.onStateChanged(tick, timeout)
                    if (!hasSubDevice.get()) {
                        AsyncUtils.launchDefault {
                            discoveryTime?.let { time ->
                                scanSubDevice(
                                    time,
                                    parentDeviceId,
                                    parentProductKey,
                                    houseId
                                ){
                                    SdkLogger.debugTagged(tag, "stopSubDeviceConfig [find device]")
                                    // Discovery on the parent is turned off before the device is
                                    // resolved and reported.
                                    stopDeviceConfig(parentDeviceId)
                                    notifyELinkBind(it,callback)
                                }
                            }
                        }
                    }
                },
                expired = {
                    AsyncUtils.launchDefault {
                        cancelTimerTask()
                        SdkLogger.debugTagged(tag, "stopSubDeviceConfig [timer expired]")
                        stopDeviceConfig(parentDeviceId)
                        callback.notifyCallbackError(
                            TuyaSdkErrors.CONFIG_EXPIRED.errorCode
                        )
                    }
                }
            )
            // Set after scheduling, so early ticks can run while this call is still pending.
            discoveryTime = resolveDeviceKey(parentDeviceId)
        }
    }

    private fun resolveDeviceKey(parentDeviceId: String): String {
        return ElinkTuyaApi.enableGateway(parentDeviceId)
    }

    internal suspend fun scanSubDevice(
        time: String,
        parentDeviceId: String,
        parentProductKey: String,
        houseId: String,
        function: suspend (String) -> Unit
    ){
        AsyncUtils.runCatchingSuspend {
            // Only the first device whose productKey equals parentProductKey is passed on: for [A
            // key x, B key y, C key y] and key y, function(B.elinkId) runs once; an empty list or
            // no match calls nothing.
            ElinkTuyaApi.reportDiscoveredDevice(parentDeviceId, houseId, time).devices
                .takeIf { it.isNotEmpty() }
                ?.firstOrNull { it.productKey == parentProductKey }?.let {
                    function(it.elinkId)
                }
        }
    }

    internal suspend fun notifyELinkBind(deviceId: String,callback: TuyaSdkCallback) {
        cancelTimerTask()
        AsyncUtils.runWithCallback(true,callback) {
           callback.notifyCallbackSuccess(ElinkSdk.deviceService.fetchDeviceInfo(deviceId))
        }
    }

    internal suspend fun scanWifiDevice(function: suspend (String) -> Unit) {
        // Skips the query unless token (first) and houseId (second) are both non-empty.
        data.takeIf { it.first.isNotEmpty() && it.second.isNotEmpty() }?.run {
            runCatching {
                // getScanDeviceList receives houseId first and token second, the reverse of data's
                // order.
                val factory = ElinkTuyaApi.getScanDeviceList(second,first)
                factory.devices.takeIf {
                    it.isNotEmpty()
                }?.run {
                    // Only the first device is taken; errors stay inside runCatching and are
                    // dropped, so the next tick simply asks again.
                    first()?.apply {
                        function(elinkId)
                    }
                }
            }
        }
    }
}

/*
 * Configures a sub device through a gateway. It checks authorization, starts a countdown, loads
 * the gateway's details by feed id, scans for sub devices, binds the first result and then
 * configures the bound device with the Wi-Fi credentials. Progress and every outcome reach the
 * caller only through DeviceOpCallback, and each failing stage dispatches its own code through
 * DeviceConfigurator.dispatchDelayedCallback. The timer is kept in the shared
 * DeviceConfigurator.configTimer, and gatewayManager is the shared manager whose scan is stopped
 * on bind success or scan timeout. Everything after the getDeviceInfo request runs in listener
 * callbacks and launched coroutines.
 */
package com.talrirex.jdsdk.device

import android.app.Activity
import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result
import com.jd.smartcloudmobilesdk.gateway.GatewayBindCallback
import com.jd.smartcloudmobilesdk.gateway.GatewayBindError
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice
import com.jd.smartcloudmobilesdk.gateway.GatewayScanCallback
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice
import com.jd.smartcloudmobilesdk.init.AppManager
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.JdSdkErrors
import com.talrirex.jdsdk.SdkLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun deviceInfoCoroutine(
    callback: DeviceOpCallback,
    timeout: Int,
    activity: Activity,
    feedId: String,
    productUuid: String,
    ssid: String,
    password: String
) {
    // Runs before the timer is armed and before any gateway call is made.
    DeviceConfigurator.ensureAuthorized(callback)
    // Countdown: every tick is reported to the callback, running out expires the configuration
    DeviceConfigurator.configTimer = AsyncUtils.scheduleTimer(timeout, 1, { tick: Int ->
        AsyncUtils.launchOnMain {
            // Posted to the main thread, with timeout passed as the total that goes with each
            // tick.
            callback.onProgress(tick, timeout)
        }
    }, {
        // Expiry is reported through the same delayed dispatch as the other failures, using
        // CONFIG_EXPIRED's code.
        DeviceConfigurator.dispatchDelayedCallback(callback, JdSdkErrors.CONFIG_EXPIRED.errorCode)
    })

    // A new control manager is built for each call from the given activity and the app name held
    // by the AppManager singleton.
    DeviceControlManager(
        activity,
        AppManager.getInstance().appName
    ).getDeviceInfo(feedId, false, object : DeviceControlManager.OnDeviceDataLoadListener {
        override fun onDetailLoad(result: Result?) {
            // A null result dispatches nothing, so the timer's expiry is then the only outcome the
            // caller receives.
            result?.let { res ->
                GlobalScope.launch {
                    // This try covers only the code that runs inside this coroutine. The scan
                    // callbacks run later in a separately launched coroutine, so exceptions thrown
                    // there are not caught here.
                    try {
                        // Product uuid comes from the loaded product, and the feed id, name and id
                        // come from the loaded device.
                        val gatewayDevice = GatewayDevice().apply {
                            product_uuid = res.product.product_uuid
                            this.feed_id = res.device.feed_id
                            device_name = res.device.device_name
                            device_id = res.device.device_id
                        }
                        // Pick the gateway's supported sub device matching the requested product uuid
                        val subDevices = DeviceConfigurator.getSupportSubDevices(feedId)
                        // The first match wins. With no match, subDevice is left unset and the
                        // scan still starts.
                        val subDev = subDevices.firstOrNull { it.product_uuid == productUuid }
                        subDev?.apply {
                            SdkLogger.printer.log("subDev $product_name $product_uuid")
                            gatewayDevice.subDevice = this
                        }
                        SdkLogger.printer.log("startScan ${DeviceConfigurator.describeGatewayDevice(gatewayDevice)}")
                        GlobalScope.launch(Dispatchers.Main) {
                            DeviceConfigurator.gatewayManager.startScan(gatewayDevice, object : GatewayScanCallback() {
                                override fun onScanResult(list: List<GatewayScanDevice>?) {
                                    SdkLogger.printer.log("onScanResult $list")
                                    // Only the first element of the scan list is bound.
                                    DeviceConfigurator.gatewayManager.addSubDevice(
                                        gatewayDevice,
                                        list?.first(),
                                        object : GatewayBindCallback {
                                            override fun onSuccess(scanDevice: GatewayScanDevice?) {
                                                SdkLogger.printer.log("子设备绑定成功 $scanDevice")
                                                DeviceConfigurator.gatewayManager.stopScan()
                                                // configureDevice suspends, so the outcome is handled in a coroutine
                                                AsyncUtils.launchDefault {
                                                // A null scanDevice, or one whose feedid is "0",
                                                // skips configuration and falls through to -404.
                                                scanDevice?.let { device ->
                                                    val realDevice = device.takeUnless { it.feedid == "0" }
                                                    val success = realDevice?.let { dev ->
                                                        AsyncUtils.runCatchingSuspend {
                                                            DeviceConfigurator.configureDevice(dev.feedid, dev.productuuid, ssid, password, callback)
                                                        }
                                                    }
                                                    // Only a non-null result from the wrapped
                                                    // configuration call ends the coroutine here.
                                                    // Otherwise -404 is dispatched below.
                                                    if (success != null) return@launchDefault
                                                }
                                                DeviceConfigurator.dispatchDelayedCallback(callback, -404)
                                                }
                                            }

                                            override fun onFailure(msg: String?) {
                                                SdkLogger.printer.log("子设备绑定出错 $msg")
                                                // Bind failure reports -400, while the bind error
                                                // path below reports -401. Neither path stops the
                                                // scan.
                                                DeviceConfigurator.dispatchDelayedCallback(callback, -400)
                                            }

                                            override fun onError(
                                                device: GatewayScanDevice?,
                                                error: GatewayBindError?
                                            ) {
                                                SdkLogger.printer.log("子设备绑定失败 $device/${error?.let { "${it.product_name}/${it.feed_id}/${it.error_code}/${it.error_info}" }}")
                                                DeviceConfigurator.dispatchDelayedCallback(callback, -401)
                                            }
                                        })
                                }

                                override fun onTimerTick(elapsed: Long, remaining: Long) {
                                    // Earlier ticks are ignored because progress comes from the
                                    // configuration timer. When remaining reaches zero, the scan
                                    // is stopped and -402 is reported.
                                    if (remaining == 0L) {
                                        DeviceConfigurator.gatewayManager.stopScan()
                                        DeviceConfigurator.dispatchDelayedCallback(callback, -402)
                                    }
                                }
                            })
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception thrown while building the gateway device or looking up sub
                        // devices reports -403.
                        DeviceConfigurator.dispatchDelayedCallback(callback, -403)
                        SdkLogger.printer.error("onDetailLoad Exception $e")
                    }
                }
            }
        }

        // onFinish and onStart only log and never produce an outcome for the callback.
        override fun onFinish() {
            SdkLogger.printer.log("onFinish -----")
        }

        override fun onStart() {
            SdkLogger.printer.log("onStart -----")
        }
    })
}

/*
 * Starts Wi-Fi configuration of a device under a countdown. After authorization it starts the
 * shared configTimer, which reports progress on each tick and the expiry error when it finishes.
 * It then queries the product's config type. Only type 1113 goes on to one-step configuration with
 * the four parameters; any other type clears the timer and reports -200.
 */
package com.talrirex.jdsdk.device

import com.raltevio.elink.notifyCallbackError
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.JdSdkErrors
import com.talrirex.jdsdk.SdkLogger
import com.talrirex.jdsdk.device.DeviceConfigurator.clearConfigTimer
import com.talrirex.jdsdk.device.DeviceConfigurator.configTimer
import com.talrirex.jdsdk.device.DeviceConfigurator.dispatchCallback
import com.talrirex.jdsdk.device.DeviceConfigurator.ensureAuthorized
import com.talrirex.jdsdk.device.DeviceConfigurator.queryConfigType
import com.talrirex.jdsdk.device.DeviceConfigurator.startOneStepConfig

internal class StartWifiConfigTask(
    private val callback: DeviceOpCallback,
    private val timeout: Int,
    private val productId: String,
    private val configParam1: String,
    private val configParam2: String,
    private val configParam3: String,
    private val configParam4: String,
) {
    suspend fun run() {
        ensureAuthorized(callback)

        SdkLogger.printer.debug("startWifiDeviceConfig2 ${AsyncUtils.isMainThread()}")
        // The timer is stored in the shared configTimer so that StopSmartConfigTask can cancel it
        // while configuration is still running.
        configTimer = AsyncUtils.scheduleTimer(timeout, 1, { tick ->
            // On timer tick progress
            SdkLogger.printer.debug("onTimerTick $tick/$timeout")
            // Progress is passed to the callback from a newly launched coroutine, not from inside
            // the tick handler.
            AsyncUtils.launchDefault {
                callback.onProgress(tick, timeout)
            }
        }, {
            // On timer finish
            SdkLogger.printer.debug("onError ${AsyncUtils.isMainThread()}")
            dispatchCallback(callback, JdSdkErrors.CONFIG_EXPIRED.errorCode)
        })

        val intValue = queryConfigType(productId)
        // Only config type 1113 is supported
        if (intValue == 1113) {
            startOneStepConfig(productId, configParam1, configParam2, configParam3, configParam4, callback)
        } else {
            SdkLogger.printer.error("未知配网方式$intValue")

            // Ends the countdown started above before -200 is reported, so the timer is not left
            // running after this failure.
            clearConfigTimer()
            callback.notifyCallbackError(-200)
        }
    }
}

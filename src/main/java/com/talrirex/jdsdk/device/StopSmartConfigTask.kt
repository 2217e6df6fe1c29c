/*
 * Stops smart configuration on a best-effort basis: it halts it through the shared
 * configNetManager, cancels configTimer, then reports the stored code to the callback as an error.
 */
package com.talrirex.jdsdk.device

import com.raltevio.elink.Callback2
import com.raltevio.elink.notifyCallbackError
import com.talrirex.jdsdk.SdkLogger
import com.talrirex.jdsdk.device.DeviceConfigurator.configNetManager
import com.talrirex.jdsdk.device.DeviceConfigurator.configTimer

internal class StopSmartConfigTask(private val callback: Callback2<*>, private val code: Int) {
    fun run() {
        // Stopping is best effort; failures are ignored
        try {
            configNetManager.stopSmartConfig()
            SdkLogger.printer.info("停止配网 终止计时器1")
            configTimer?.cancel()
            SdkLogger.printer.info("停止配网 终止计时器2")
        } catch (ignored: Throwable) {
        }

        SdkLogger.printer.info("停止配网")
        // This runs even when stopping threw, so the callback always receives the code.
        callback.notifyCallbackError(code)
    }
}

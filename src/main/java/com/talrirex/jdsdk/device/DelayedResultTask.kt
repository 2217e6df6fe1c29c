/*
 * Stops scanning and cancels the shared configuration timer, then reports the stored code to the
 * callback as an error.
 */
package com.talrirex.jdsdk.device

import com.raltevio.elink.Callback2
import com.raltevio.elink.notifyCallbackError
import com.talrirex.jdsdk.device.DeviceConfigurator.stopScanAndCancelTimer

internal class DelayedResultTask(private val callback: Callback2<*>, private val code: Int) {
    suspend fun run() {
        stopScanAndCancelTimer()
        callback.notifyCallbackError(code)
    }
}

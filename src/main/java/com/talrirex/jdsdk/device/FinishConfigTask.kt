/*
 * Once the request is authorized, stops scanning and cancels the shared timer, then reports
 * success on the request, so cleanup happens before the caller hears of success.
 */
package com.talrirex.jdsdk.device

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.notifySdkSuccess
import com.talrirex.jdsdk.device.DeviceConfigurator.ensureAuthorized
import com.talrirex.jdsdk.device.DeviceConfigurator.stopScanAndCancelTimer

internal class FinishConfigTask(private val request: RoomRequest) {
    suspend fun run() {
        ensureAuthorized(request)
        stopScanAndCancelTimer()
        request.notifySdkSuccess()
    }
}

/*
 * Confirms the room request is authorized, then clears the configuration timer shared through
 * DeviceConfigurator.
 */
package com.talrirex.jdsdk.device

import com.raltevio.elink.RoomRequest
import com.talrirex.jdsdk.device.DeviceConfigurator.clearConfigTimer
import com.talrirex.jdsdk.device.DeviceConfigurator.ensureAuthorized

internal class ClearConfigTask(private val request: RoomRequest) {
    suspend fun run() {
        ensureAuthorized(request)
        clearConfigTimer()
    }
}

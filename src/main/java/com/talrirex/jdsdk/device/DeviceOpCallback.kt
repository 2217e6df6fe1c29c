/*
 * Adds a done/total progress hook to a Device result callback.
 */
package com.talrirex.jdsdk.device

import com.raltevio.elink.Callback2
import com.raltevio.elink.type.Device

interface DeviceOpCallback : Callback2<Device> {
    fun onProgress(done: Int, total: Int)
}

/*
 * Runs one scan step: scanFunction picks a device from devices, a non-null pick is logged and
 * passed to onDeviceFound, and null does nothing.
 */
package com.talrirex.jdsdk.device

import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice
import com.talrirex.jdsdk.SdkLogger

class DeviceScanLambda(private val scanFunction: suspend (List<WiFiScanDevice>) -> WiFiScanDevice?, val devices: List<WiFiScanDevice>, val onDeviceFound: (WiFiScanDevice) -> Unit) {
    suspend fun activateNext() {
        scanFunction(devices)?.let {
            SdkLogger.error("Next activateBindDevice [${it}]")
            onDeviceFound(it)
        }
    }
}

/*
 * Adapts TuyaSdkCallback to two Kotlin blocks for sub-device scans: a Device is printed and passed
 * to okBlock, an error code is printed and wrapped by ErrorFactory with an empty message, and
 * countdown ticks are only printed.
 */
package com.talrirex.elink.tysample

import com.raltevio.elink.type.Device
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ErrorFactory

class SubDeviceScanListener(
    private val okBlock: (Device) -> Unit,
    private val errBlock: (ElinkError) -> Unit
) : TuyaSdkCallback {
    override fun onSuccess(data: Device) {
        "查找子设备 onSuccess $data".apply {
            println(this)
        }
        okBlock(data)

    }

    override fun onError(code: Int) {
        "查找子设备 onError $code".apply {
            println(this)
        }
        errBlock(ErrorFactory.createError(code, ""))
    }

    override fun onStateChanged(countDown: Int, configType: Int) {
        "查找子设备 onTimerTick $countDown/$configType".apply {
            println(this)
        }
    }
}

/*
 * Adapts TuyaSdkCallback for the wired flow, where startZigbeeScan calls onStateChanged on each
 * tick with configType 60 and calls onError(-500) when the token fetch or wired startConfig
 * throws.
 */
package com.talrirex.elink.tysample

import com.raltevio.elink.type.Device
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ErrorFactory

/**
 * Forwards results to the caller's blocks. Errors use ErrorFactory.createDefaultMessage(), and timer ticks are
 * only printed.
 */
class ZigbeeScanListener(
    private val okBlock: (Device) -> Unit,
    private val errBlock: (ElinkError) -> Unit
) : TuyaSdkCallback {
    override fun onSuccess(data: Device) {
        "onSuccess $data".apply {
            println(this)
        }
        okBlock(data)
    }

    override fun onError(code: Int) {
        "onError $code".apply {
            println(this)
        }
        // For onError(-500), errBlock receives the ElinkError that ErrorFactory.createError builds
        // from -500.
        errBlock(ErrorFactory.createError(code, ErrorFactory.createDefaultMessage()))
    }

    override fun onStateChanged(countDown: Int, configType: Int) {
        "onTimerTick $countDown/$configType".apply {
            println(this)
        }
    }
}

/*
 * Adds a code-and-status change callback to the Device-typed Callback2 contract.
 */
package com.talrirex.elink.tysample

import com.raltevio.elink.Callback2
import com.raltevio.elink.type.Device

interface TuyaSdkCallback : Callback2<Device> {

    fun onStateChanged(code: Int, status: Int)
}

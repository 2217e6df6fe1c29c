/*
 * Bridges RoomRequest results to a BindDeviceRequest: completion passes its deviceId to okBlock,
 * and errors go to errBlock.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.ErrorFactory

internal class UnbindCallback(private val outer: BindDeviceRequest) : RoomRequest {
    override fun onRequestDone() {
        outer.okBlock.invoke(outer.deviceId)
    }

    override fun onError(i: Int) {
        outer.errBlock.invoke(ErrorFactory.createError(i, ""))
    }
}

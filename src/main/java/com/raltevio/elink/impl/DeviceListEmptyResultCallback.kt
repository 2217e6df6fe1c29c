/*
 * Calls notifySdkSuccess on the RoomRequest only when result.data is non-null. When data is null
 * it calls nothing and returns null.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.notifySdkSuccess

class DeviceListEmptyResultCallback(
    private val callback: RoomRequest
    ,private val result: ELinkResult<Any>
) :
    Function0<Unit?> {
    override fun invoke(): Unit? {
        val data = result.data
        return data?.takeIf { result.data != null }?.let {
            callback.notifySdkSuccess()
        }
    }
}

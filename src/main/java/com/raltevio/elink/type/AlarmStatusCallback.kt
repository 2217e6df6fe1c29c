/*
 * Forwards the result of an alarm status call to an optional RoomRequest: errors pass their code
 * on, success ignores the data string, and a null request drops both.
 */
package com.raltevio.elink.type

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.StringCallback
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess

class AlarmStatusCallback(private val request: RoomRequest?) : StringCallback {
    override fun onError(code: Int) {
        if (request != null) {
            request.notifySdkError(code)
        }
    }

    override fun onSuccess(data: String) {
        if (request != null) {
            request.notifySdkSuccess()
        }
    }
}

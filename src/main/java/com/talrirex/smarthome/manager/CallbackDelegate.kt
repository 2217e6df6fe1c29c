/*
 * Passes each error code and success string from the SDK straight through to the wrapped
 * StringCallback, unchanged.
 */
package com.talrirex.smarthome.manager

import com.raltevio.elink.manager.StringCallback

/**
 * 将结果原样转发给传入的 callback
 */
class CallbackDelegate(private val callback: StringCallback) : StringCallback {
    override fun onError(errorCode: Int) {
        callback.onError(errorCode)
    }

    override fun onSuccess(data: String) {
        callback.onSuccess(data)
    }


}

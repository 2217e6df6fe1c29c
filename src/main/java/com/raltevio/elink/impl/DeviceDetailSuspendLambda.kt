/*
 * Holds the arguments for a profile request and runs DeviceDetailRequestLambda through
 * AsyncUtils.runWithCallback. That lambda reads deviceId and callback from this instance.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.Callback2
import com.raltevio.elink.utils.AsyncUtils

class DeviceDetailSuspendLambda(
    val toMain: Boolean,
    val callback: Callback2<in Any?>,
    val deviceId: String
) {
    operator fun invoke() {
        AsyncUtils.runWithCallback(
            toMain,
            callback,
            DeviceDetailRequestLambda(this)
        )
    }
}

package com.talrirex.jdsdk.device

import com.talrirex.jdsdk.SdkLogger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Callback for an error during the gateway config type request.
 *
 * @param continuation The coroutine continuation to resume with the current config type.
 * @param value Captured value, not used by this callback.
 * @param configType A Ref.IntRef holding the config type the continuation is resumed with.
 */
internal class ConfigTypeErrorCallback(
    private val continuation: Continuation<Int>,
    private val value: String,
    private val configType: Ref.IntRef
) : (String?) -> Unit {

    override fun invoke(error: String?) {
        SdkLogger.printer.warn(" configtype result error is ${configType.element}")
        // The error text is ignored and the caller gets the config type already held in the Ref,
        // usually its preset default, instead of an exception.
        continuation.resume(configType.element)
    }
}

/*
 * Turns the SDK's ResponseCallback into a resume of a suspended coroutine waiting for an Int bind
 * status. A network failure resumes with -3. A success body is parsed for bind_status inside
 * AsyncUtils.runSafely, and the coroutine resumes with the parsed value or -2.
 */
package com.talrirex.jdsdk.device

import com.google.gson.JsonParser
import com.jd.smartcloudmobilesdk.net.ResponseCallback
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.SdkLogger
import kotlin.coroutines.Continuation

class BindStatusCallback(private val continuation: Continuation<Int>) : ResponseCallback() {

    override fun onFailure(str: String?) {
        SdkLogger.error("getBindStatus onFailure $str")
        // -3 marks a request failure, which keeps it apart from -2 for a response that could not
        // be read.
        continuation.resumeWith(Result.success(-3))
    }

    override fun onSuccess(str: String?) {
        SdkLogger.info("getBindStatus onSuccess $str")
        AsyncUtils.runSafely("-2") {
            // bind_status comes from the first element of "result"; an empty array or missing
            // field gives -2.
            val json = runCatching {
                JsonParser().parse(str)
                    .asJsonObject.get("result")
                    .asJsonArray[0]
                    .asJsonObject.get("bind_status")
                    .asInt
            }.getOrDefault(-2)
            continuation.resumeWith(Result.success(json))
        }
    }
}

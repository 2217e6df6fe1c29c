/*
 * Splits an SDK ResponseCallback into two plain callbacks and treats a success as real only when
 * the JSON "status" is 0. Request failures go straight to failureCallback, while success bodies
 * are checked in a launched coroutine.
 */
package com.talrirex.jdsdk.device

import com.google.gson.JsonParser
import com.jd.smartcloudmobilesdk.net.ResponseCallback
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.SdkLogger
import kotlin.coroutines.CoroutineContext

class StatusResponseCallback(
    private val failureCallback: (String?) -> Unit,
    private val successCallback: (String?) -> Unit,
) : ResponseCallback() {

    override fun onFailure(str: String?) {
        SdkLogger.debug("onFailure $str")
        failureCallback(str)
    }

    override fun onSuccess(str: String?) {
        SdkLogger.debug("getResponseCallback onSuccess $str")
        // Errors thrown in the block, such as a non-zero status or bad JSON, reach this handler
        // and are passed on by message.
        AsyncUtils.launchWithHandlerBlock({ _: CoroutineContext, th: Throwable ->
            failureCallback(th.message) // 执行失败回调
        }) {
            val statusCode = JsonParser().parse(str) // 将字符串转换为 JSON
                .asJsonObject.get("status").asInt
            if (statusCode!= 0) { // 如果状态码不等于 0
                throw Exception("ResponseCallback status is not 0") // 抛出异常
            }
            successCallback(str) // 执行成功回调
        }
    }
}

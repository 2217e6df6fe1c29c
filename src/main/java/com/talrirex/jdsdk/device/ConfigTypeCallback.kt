package com.talrirex.jdsdk.device

import com.google.gson.Gson
import com.talrirex.jdsdk.SdkLogger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Callback for the successful gateway config type response.
 *
 * @param continuation The coroutine continuation to resume.
 * @param value Captured value, not used by this callback.
 * @param configType A Ref.IntRef holding the config type the continuation is resumed with.
 */
internal class ConfigTypeCallback(
    private val continuation: Continuation<Int>,
    private val value: String,
    private val configType: Ref.IntRef
) : (String?) -> Unit {

    /**
     * Resumes the continuation exactly once on every path; when parsing fails, the value already
     * held in configType is returned unchanged.
     */
    override fun invoke(response: String?) {
        SdkLogger.printer.warn(" configtype $response")
        try {
        if (response != null) {
            SdkLogger.printer.debug(" status ${JSONObject(response).optString("status")}")
            // Only a status of "0" is accepted; any other status, or a missing one, keeps the
            // preset config type.
            if (JSONObject(response).optString("status").takeIf { it == "0" } != null) {
                val productModel = Gson().fromJson(
                    JSONObject(response).optString("result"),
                    JdProductModel::class.java
                )
                if (productModel != null) {
                    SdkLogger.printer.warn(" configtype set ${productModel.config_type}")
                    // Stored in the shared Ref, so the error callback would also see this value.
                    configType.element = productModel.config_type
                } else {
                    SdkLogger.printer.warn("getConfigType response parse result fail")
                }
            } else {
                SdkLogger.printer.warn("getConfigType response parse status fail")
            }
        } else {
            SdkLogger.printer.warn("getConfigType response is null")
        }
        } catch (e: Exception) {
            SdkLogger.printer.warn("getConfigType response parse error ${e.message}")
        }
        SdkLogger.printer.warn(" configtype result success is ${configType.element}")
        // Never resumes with an exception, so failures look like the preset value to the caller.
        continuation.resume(configType.element)
    }
}

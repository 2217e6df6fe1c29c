/*
 * Fetches a product's network-configuration description and reports it to the callback as a
 * DeviceConfigDesc. After the authorization check, getProductDesc is called, and the JSON response
 * is parsed inside the success handler that createResponseCallback builds. Every failure ends in
 * an error code. These cases are a parse or cast exception, a missing field, a missing detail or
 * url, and a failed request.
 */
package com.talrirex.jdsdk.device

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.jd.smartcloudmobilesdk.confignet.ConfigNetManager
import com.raltevio.elink.Callback2
import com.raltevio.elink.notifyCallbackError
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.SdkLogger
import com.talrirex.jdsdk.device.DeviceConfigurator.createResponseCallback
import com.talrirex.jdsdk.device.DeviceConfigurator.ensureAuthorized

internal class FetchConfigDescTask(private val productId: String, private val callback: Callback2<in DeviceConfigDesc>) {
    suspend fun run() {
        SdkLogger.printer.debug("getConfigDesc $productId")
        ensureAuthorized(callback)
        ConfigNetManager.getProductDesc(
            productId,
            createResponseCallback(
                { res: String? ->
                    SdkLogger.printer.debug("配网说明 $res")
                    try {
                        // A response that is not a JSON object makes this cast throw, and the
                        // catch below turns that into -101.
                        val r = Gson().fromJson(res, Any::class.java) as LinkedTreeMap<*, *>
                        SdkLogger.printer.debug("r is $r")

                        // If any level along result, onkeyconfig and its first entry is missing,
                        // the elvis branches report -102. An empty onkeyconfig list throws instead
                        // and ends in -101.
                        r.get("result")?.let {
                            val t = Gson().fromJson(it.toString(), Any::class.java)

                            val result = t as LinkedTreeMap<*, *>
                            result.get("onkeyconfig")?.let { thi ->
                                (thi as? List<LinkedTreeMap<*, *>>)?.get(0)?.let {
                                    // Only the first onkeyconfig entry is read. On success the url
                                    // becomes the icon, and in the detail text <br> tags become
                                    // line breaks before trimming, so " Step one<br>Step two "
                                    // becomes two lines.
                                    val detail = it.get("detail") as String?
                                    val url = it.get("url") as String?
                                    if (!AsyncUtils.ifBothNonNull(detail, url) { description, icon ->
                                            callback.notifyCallbackSuccess(
                                                DeviceConfigDesc(
                                                    icon = icon,
                                                    desc = description.replace("<br>", "\n").trim()
                                                )
                                            )
                                        }) {
                                        callback.notifyCallbackError(-103)
                                    }
                                } ?: callback.notifyCallbackError(-102)
                            } ?: callback.notifyCallbackError(-102)
                        } ?: callback.notifyCallbackError(-102)
                    } catch (e: Exception) {
                        e.printStackTrace()

                        callback.notifyCallbackError(-101)
                    }
                },
                onError = { error ->
                    callback.notifyCallbackError(-123456)
                })
        )
    }
}

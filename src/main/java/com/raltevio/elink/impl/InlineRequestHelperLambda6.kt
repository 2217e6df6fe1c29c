/*
 * Runs a Retrofit request inside AsyncUtils.runWithCallback, unwraps the ResponseDTO envelope,
 * parses its result JSON with Gson, and reports okBlock's mapping of that value as success. Any
 * exception during request or parsing leaves as an SdkErrorException with a numeric code.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.utils.AsyncUtils
import retrofit2.Response
import java.net.SocketTimeoutException

internal class InlineRequestHelperLambda6(
    private val toMain: Boolean,
    private val callback: Callback2<in Any?>,
    private val request: () -> Any?,
    private val okBlock: (Any?) -> Any?,
) {
    fun invokeSuspend() {
        AsyncUtils.runWithCallback(toMain, callback) {
            val value =
                try {
                    // A result that is not a Response fails this cast and becomes -6.
                    val response = request() as Response<*>
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http错误${response.code()}")
                    }
                    val body =
                        response.body() as? ResponseDTO
                            ?: throw SdkErrorException(-4)
                    if (!body.isSuccess) {
                        throw SdkErrorException(body.error.code, body.error.message)
                    }
                    // A null Gson from gsonOf or a null parse result becomes -5.
                    body.gsonOf()
                        ?.fromJson<Any>(body.resultJson, object : TypeToken<Any>() {}.type)
                        ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    // Only the code is kept; HTTP 404 leaves as SdkErrorException(404).
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    // This clause must precede the generic one, or -3 is never produced.
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
            // okBlock runs outside the try, so its exceptions are not mapped here.
            val mapped = okBlock(value)
            callback.notifyCallbackSuccess(mapped)
        }
    }
}

package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.type.ElinkError
import retrofit2.Call
import java.net.SocketTimeoutException

/** Request keys of the device operations. */
internal const val K_ACTION = "action"
internal const val K_SET = "set"
internal const val K_ADD = "add"

/**
 * Runs the call and checks it as the inline requests do: a non-2xx status gives its code, a body
 * that is not a ResponseDTO -4, a failed envelope the server's code; a timeout -3, anything else -6.
 */
internal fun Call<ResponseDTO>.executeOrFail(): ResponseDTO? {
    try {
        val response = execute()
        if (!response.isSuccessful) {
            throw SdkErrorException(response.code(), "Http错误" + response.code())
        }
        val body = response.body() as? ResponseDTO ?: throw SdkErrorException(-4)
        if (!body.isSuccess) {
            throw SdkErrorException(body.error.code, body.error.message)
        }
        return body
    } catch (e: SdkErrorException) {
        throw SdkErrorException(e.errorCode)
    } catch (e: SocketTimeoutException) {
        throw SdkErrorException(-3)
    } catch (e: Exception) {
        throw SdkErrorException(-6)
    }
}

/**
 * The result parsed as T; no parse result gives -5.
 */
internal inline fun <reified T> ResponseDTO.resultOf(): T =
    gsonOf().fromJson<T>(resultJson, object : TypeToken<T>() {}.type) ?: throw SdkErrorException(-5)

/**
 * An SdkErrorException keeps its code; any other exception is -6.
 */
internal fun Exception.asSdkError(): ElinkError =
    ElinkError((this as? SdkErrorException)?.errorCode ?: -6)

/**
 * Each entry as its own {key: value} object, e.g. {a:1, b:2} gives [{a:1}, {b:2}].
 */
internal fun Map<String, String>.toJsonArray(): List<Map<String, String>> =
    map { mapOf(it.key to it.value) }

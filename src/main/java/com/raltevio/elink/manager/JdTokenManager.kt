/*
 * Wraps the remote account endpoints in suspend functions, each returning a JdAccountResult that
 * pairs a payload with an error code. Every request follows the same path: it executes the call,
 * checks the HTTP status, casts the body to ResponseDTO, and then parses its resultJson with that
 * DTO's Gson and a TypeToken subclass declared at the end. Failures are stored in
 * ELinkResult.error instead of being thrown. The codes are -3 for a socket timeout, -6 for any
 * other exception, -5 when the body or parsed value is null, the server's code when the DTO
 * reports failure, and the HTTP status otherwise.
 */
package com.raltevio.elink.manager

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.JdAuthCode
import com.raltevio.elink.http.JdResposneDTO
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.impl.DeviceServiceImpl
import com.raltevio.elink.impl.ELinkResult
import com.raltevio.elink.type.JdAccountInfo
import com.raltevio.elink.type.JdAccountResult
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

/**
 * Declares no fields, and every call builds its own ELinkResult.
 */
internal object JdTokenManager {

    fun bindDevice(deviceId: String, uuid: String, manufacturer: String = "jd", houseId: String, cpId: String? = null, remark: String? = null): Any {
        // bindDeviceSync always receives ProductManufacturer.JD here.
        return DeviceServiceImpl.bindDeviceSync(deviceId, ProductManufacturer.JD, uuid, houseId, cpId)
    }

    suspend fun unbindDevice(houseId: String, uuid: String): Any? {
        return DeviceServiceImpl.queryDevice(uuid, houseId)
    }

    /**
     * 使用授权code，去换取access_token接口。
     * @param code 授权码
     * @return AccountResult.second 是错误码
     */
    internal suspend fun getTokenByAuthCode(code: String): JdAccountResult<String?> {
        // Starts with no data, and only the success path assigns result.data. Any failure
        // therefore leaves a null token in the returned pair.
        val result = ELinkResult<JdResposneDTO>(null)
        try {
            val body = ApiClient.jdThingsService.authorize(JdAuthCode(code)).execute()
            // A non-2xx response skips parsing and reports its HTTP status. For example, a 401
            // comes back as (null, 401).
            when {
                body.isSuccessful -> {
                    // A body of any other type, or no body at all, becomes null here and falls
                    // through to the -5 branch.
                    val httpResult = (body.body() as? ResponseDTO)
                    httpResult?.also {
                        if (it.isSuccess) {
                            // If fromJson returns null, the also block is skipped and the elvis
                            // records -5.
                            it.gsonOf()?.let { gson ->
                                gson.fromJson<JdResposneDTO>(it.resultJson, HttpResultTypeToken().type)
                            }?.also {
                                result.data = it
                            } ?: AsyncUtils.runBlock { result.error = -5 }//パース失敗
                        } else {
                            // The server's own code is kept unchanged, so callers see backend
                            // codes alongside the negative local ones.
                            result.error = it.error.code
                        }
                    } ?: AsyncUtils.runBlock { result.error = -5 }//パース失敗or回复なし
                }
                else -> {
                    result.error = body.code()
                }
            }
        } catch (e: SocketTimeoutException){
            // This catch comes before the generic Exception handler. SocketTimeoutException is
            // itself an Exception and would otherwise be reported as -6.
            result.error = -3
        } catch (e: Exception) {
            e.printStackTrace()
            result.error = -6
        }
        // Only accessToken leaves this function; the rest of the parsed JdResposneDTO is
        // discarded.
        return JdAccountResult(result.data?.accessToken to result.error)
    }

    /**
     * 获取elink（b端）的access_token。
     * @return first是token数据，second是错误码；需要登录时second为-7。
     */
    internal suspend fun getTokenFromElink(): JdAccountResult<String?> {
        val result = ELinkResult<JdResposneDTO>(null)
        try {
            val body = ApiClient.jdThingsService.getToken().execute()
            // The status, body and parse handling match getTokenByAuthCode, but parsing goes
            // through TokenResultTypeToken.
            when {
                body.isSuccessful -> {
                    val httpResult = (body.body() as? ResponseDTO)
                    httpResult?.also {
                        if (it.isSuccess) {
                            it.gsonOf()?.let { gson ->
                                gson.fromJson<JdResposneDTO>(it.resultJson, TokenResultTypeToken().type)
                            }?.also {
                                result.data = it
                            } ?: AsyncUtils.runBlock { result.error = -5 }//パース失敗
                        } else {
                            result.error = it.error.code
                        }
                    } ?: AsyncUtils.runBlock { result.error = -5 }//パース失敗or回复なし
                }
                else -> {
                    result.error = body.code()
                }
            }
        } catch (e: SocketTimeoutException){
            result.error = -3
        } catch (e: Exception) {
            e.printStackTrace()
            result.error = -6
        }

        val data = result.data
        // needLogin is compared as the string "1". When it matches, -7 replaces the error while
        // the token is still returned. Example: a parsed DTO with needLogin "1" yields (token,
        // -7), and with "0" yields (token, result.error).
        return if (data?.needLogin == "1"){
            JdAccountResult(data?.accessToken to -7)
        }else{
            JdAccountResult(data?.accessToken to result.error)
        }
    }

    /**
     * 解绑用户
     */
    internal suspend  fun unregisterJd(): JdAccountResult<Unit> {
        val result = ELinkResult<Any>(null)
        try {
            val body = ApiClient.jdThingsService.unregister().execute()
            when {
                body.isSuccessful -> {
                    val httpResult = (body.body() as? ResponseDTO)
                    httpResult?.also {
                        if (it.isSuccess) {
                            // The parsed value is only checked for null and never returned. A
                            // resultJson that fails to parse is still reported as -5, even though
                            // the caller only gets Unit.
                            it.gsonOf()?.let { gson ->
                                gson.fromJson<Any>(it.resultJson, ObjectTypeToken().type)
                            }?.also {
                                result.data = it
                            } ?: AsyncUtils.runBlock { result.error = -5 }//パース失敗
                        } else {
                            result.error = it.error.code
                        }
                    } ?: AsyncUtils.runBlock { result.error = -5 }//パース失敗or回复なし
                }
                else -> {
                    result.error = body.code()
                }
            }
        } catch (e: SocketTimeoutException){
            result.error = -3
        } catch (e: Exception) {
            e.printStackTrace()
            result.error = -6
        }

        // The payload is always Unit, so callers can tell success only from the error code.
        return JdAccountResult(Unit to result.error)
    }

    /**
     * 获取二方账号信息
     */
    internal suspend fun getJdAccountInfo(): JdAccountResult<JdAccountInfo?> {
        val result = ELinkResult<JdAccountInfo>(null)
        try {
            // Parses into JdAccountInfo through JdAccountTypeToken. On any failure, data stays
            // null next to the error code.
            val body = ApiClient.jdThingsService.getUserInfo().execute()
            when {
                body.isSuccessful -> {
                    val httpResult = (body.body() as? ResponseDTO)
                    httpResult?.also {
                        if (it.isSuccess) {
                            it.gsonOf()?.let { gson ->
                                gson.fromJson<JdAccountInfo>(it.resultJson, JdAccountTypeToken().type)
                            }?.also {
                                result.data = it
                            } ?: AsyncUtils.runBlock { result.error = -5 }//パース失敗
                        } else {
                            result.error = it.error.code
                        }
                    } ?: AsyncUtils.runBlock { result.error = -5 }//パース失敗or回复なし
                }
                else -> {
                    result.error = body.code()
                }
            }
        } catch (e: SocketTimeoutException){
            result.error = -3
        } catch (e: Exception) {
            e.printStackTrace()
            result.error = -6
        }

        return JdAccountResult(result.data to result.error)
    }

}

/**
 * These TypeToken subclasses capture the generic target type for Gson at runtime.
 * TokenResultTypeToken and HttpResultTypeToken both resolve to JdResposneDTO.
 */
private class ObjectTypeToken : TypeToken<Any>()
private class JdAccountTypeToken : TypeToken<JdAccountInfo>()
private class TokenResultTypeToken : TypeToken<JdResposneDTO>()
private class HttpResultTypeToken : TypeToken<JdResposneDTO>()

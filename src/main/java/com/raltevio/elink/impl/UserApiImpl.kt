/*
 * Implements the account operations of HouseController as a singleton: logging in with a token,
 * logging out, listing friends and looking up a user's id or profile. Each public method returns
 * at once and does its work in a coroutine started by AsyncUtils.launchDefault, making a blocking
 * execute() call through ApiClient.userService. Every reply climbs the same ladder: HTTP status,
 * then a ResponseDTO body, then its success flag, then Gson parsing of resultJson, with each
 * failed rung mapped to its own error code. TokenHolder.token is the shared state: setToken writes
 * it and restarts MqttClientManager when it changes, and logout empties it once the server's reply
 * parses.
 */
package com.raltevio.elink.impl

import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.HouseController
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.TokenCallback
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.http.UserDataRespDTO
import com.raltevio.elink.mqtt.MqttClientManager
import com.raltevio.elink.notifyCallbackError
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.type.FriendInfo
import com.raltevio.elink.type.LeAccountInfo
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import com.raltevio.elink.utils.TokenHolder
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean

object UserApiImpl : HouseController {
    private val loggedIn = AtomicBoolean(false)
    /**
     * Logs out on the server, and only when the reply parses into a UserDataRespDTO does it empty
     * TokenHolder.token and report success. With clearRegistry set it first empties
     * CallbackRegistry; with no token stored it reports success at once and sends no request.
     * Errors use the HTTP status code on a failed status, the body's own code when its success
     * flag is false, -4 for a missing or non-ResponseDTO body, -5 when parsing yields null, -3 on
     * a socket timeout and -6 on any other exception.
     */
    private fun performLogout(clearRegistry: Boolean, callback: RoomRequest) {
        if (clearRegistry) CallbackRegistry.clearAll()
        if (TokenHolder.token.isEmpty()) {
            callback.notifySdkSuccess()
            return
        }
        // The MQTT stop is handed to runWithYCallback before, and apart from, the logout request
        // below, so it does not wait on the server's reply.
        AsyncUtils.runWithYCallback(true, callback) {
            MqttClientManager.stop()
        }
        AsyncUtils.launchDefault {
            // Holds either the parsed data or an error code; each branch below sets one of them
            // and leaves the also block with return@also.
            val result = ELinkResult<UserDataRespDTO>(null)
            try {
                ApiClient.userService.logout().execute()
                    .also {
                        if (it.isSuccessful) {
                            (it.body() as? ResponseDTO)?.let { body ->
                                if (body.isSuccess) {
                                    // The TypeToken carries the target type to Gson; a null from
                                    // gsonOf() or from parsing falls through to the -5 branch.
                                    body.gsonOf()?.fromJson<UserDataRespDTO>(
                                        body.resultJson,
                                        object : TypeToken<UserDataRespDTO>() {}.type
                                    )?.let {
                                        result.data = it
                                        return@also
                                    }
                                    // The server accepted the logout but resultJson did not parse
                                    // into a UserDataRespDTO.
                                    AsyncUtils.runBlock { result.error = -5 }
                                    return@also
                                } else {
                                    result.error = body.error.code
                                    return@also
                                }
                            }
                            // Reached when the body is null or is not a ResponseDTO.
                            AsyncUtils.runBlock { result.error = -4 }
                            return@also
                        } else {
                            result.error = it.code()
                        }
                    }
            } catch (ex: SocketTimeoutException) {
                result.error = -3
            } catch (e: Exception) {
                e.printStackTrace()
                result.error = -6
            }
            // Any non-zero code ends the coroutine here through notifySdkError, so the stored
            // token is left unchanged.
            result.error.takeIf { it != 0 }?.let {
                callback.notifySdkError(it)
                return@launchDefault
            }
            // The token is emptied and success reported together, and only when data was set, so
            // the session is dropped only after the server confirmed the logout.
            AsyncUtils.runBlock {
                result.data?.let {
                    TokenHolder.token = ""
                    callback.notifySdkSuccess()
                }
            }
        }
    }

    /**
     * Passes clearRegistry as false, so callbacks held in CallbackRegistry stay registered.
     */
    override fun userLogout(callback: RoomRequest) {
        AsyncUtils.launchDefault {
            performLogout(false, callback)
        }
    }

    /**
     * Fetches the friend list and hands it to callback; every failure leaves the runWithCallback
     * block as a thrown SdkErrorException.
     */
    override fun getFriends(callback: Callback2<in List<FriendInfo>>) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val friends = try {
                    ApiClient.userService.getFriendList().execute()
                        .let {
                            if (it.isSuccessful) {
                                (it.body() as? ResponseDTO)?.let { body ->
                                    if (body.isSuccess) {
                                        body.gsonOf()?.fromJson<List<FriendInfo>>(
                                            body.resultJson,
                                            object : TypeToken<List<FriendInfo>>() {}.type
                                        ) ?: throw SdkErrorException(-5)
                                    } else {
                                        throw SdkErrorException(body.error.code, body.error.message)
                                    }
                                } ?: throw SdkErrorException(-4)
                            } else {
                                // A failed HTTP status becomes the error code itself, e.g. a 401
                                // reply is reported as 401.
                                throw SdkErrorException(it.code(), "Http错误" + it.code())
                            }
                        }
                } catch (bex: SdkErrorException) {
                    // This catch precedes the generic one so the codes thrown above keep their
                    // value instead of becoming -6; only the code is rethrown, so the server's or
                    // HTTP message is dropped.
                    throw SdkErrorException(bex.errorCode)
                } catch (ex: SocketTimeoutException) {
                    ex.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                callback.notifyCallbackSuccess(friends)
            }
        }

    }

    /**
     * The lock covers only the flag, the empty check and launching the coroutine; the token work
     * below runs on the coroutine after the lock is released.
     */
    @Synchronized
    override fun setToken(token: String, callback: TokenCallback) {
        loggedIn.set(true)
        // An empty token fails at once with -1, before any coroutine is started.
        if (token.isEmpty()) {
            callback.notifyCallbackError(-1)
            return
        }
        AsyncUtils.launchDefault {
            AsyncUtils.timeCoroutine {
                // Read before any network call, so the comparison below is against the token
                // stored when this coroutine began.
                val oldToken = TokenHolder.token
                // A token with the "elink:" prefix is used as is, without a login request
                if (token.startsWith(prefix = "elink:")) {
                    // For example "elink:abc" yields "abc"; "elink:" alone yields an empty string
                    // and fails with -12.
                    val newToken: String = token.substring("elink:".length)
                    if (newToken.isEmpty()) {
                        callback.notifyCallbackError(-12)
                        return@timeCoroutine
                    }
                    // MQTT is restarted only when the token actually changes; passing the stored
                    // token again just reports success with it.
                    if (newToken != oldToken) {
                        TokenHolder.token = newToken
                        MqttClientManager.stop()
                        MqttClientManager.start(newToken)
                    }
                    callback.notifyCallbackSuccess(newToken)
                    return@timeCoroutine
                }
                // Any other token is exchanged for a session token by the login request, with the
                // same error codes as getFriends.
                AsyncUtils.runWithCallback(true, callback) {
                        val userData = try {
                            ApiClient.userService.login(token).execute()
                                .let {
                                    if (it.isSuccessful) {
                                        (it.body() as? ResponseDTO)?.let { body ->
                                            if (body.isSuccess) {
                                                body.gsonOf()?.fromJson<UserDataRespDTO>(
                                                    body.resultJson,
                                                    object : TypeToken<UserDataRespDTO>() {}.type
                                                ) ?: throw SdkErrorException(-5)
                                            } else {
                                                throw SdkErrorException(body.error.code, body.error.message)
                                            }
                                        } ?: throw  SdkErrorException(-4)
                                    } else {
                                        throw SdkErrorException(it.code(), "Http错误" + it.code())
                                    }
                                }
                        } catch (bex: SdkErrorException) {
                            throw SdkErrorException(bex.errorCode)
                        } catch (ex: SocketTimeoutException) {
                            ex.printStackTrace()
                            throw SdkErrorException(-3)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            throw SdkErrorException(-6)
                        }
                        // The server's token is checked like a prefixed one: empty fails with -12,
                        // and a changed one replaces the stored token and restarts MQTT.
                        val newToken: String = userData.token
                        if (newToken.isEmpty()) {
                            throw  SdkErrorException(-12)
                        }
                        if (newToken != oldToken) {
                            TokenHolder.token = newToken
                            MqttClientManager.stop()
                            MqttClientManager.start(newToken)
                        }
                        callback.notifyCallbackSuccess(newToken)
                    }
            }

        }
    }

    /**
     * Looks up the user id for a phone number, sending {"phone": phone} as the request body and
     * parsing the reply as a generic map.
     */
    override fun findUserUid(phone: String, callback: Callback2<in String>) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val map = try {
                    ApiClient.userService.queryUid(
                        JsonMapBuilder()
                            .put("phone", phone)
                            .toJsonTree()
                    ).execute()
                        .let {
                            if (it.isSuccessful) {
                                (it.body() as? ResponseDTO)?.let { body ->
                                    if (body.isSuccess) {
                                        body.gsonOf()?.fromJson<LinkedTreeMap<Any, Any>>(
                                            body.resultJson,
                                            object : TypeToken<LinkedTreeMap<Any, Any>>() {}.type
                                        ) ?: throw SdkErrorException(-5)
                                    } else {
                                        throw SdkErrorException(body.error.code, body.error.message)
                                    }
                                } ?: throw SdkErrorException(-4)
                            } else {
                                throw SdkErrorException(it.code(), "Http错误" + it.code())
                            }
                        }
                } catch (bex: SdkErrorException) {
                    throw SdkErrorException(bex.errorCode)
                } catch (ex: SocketTimeoutException) {
                    ex.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // A missing or non-string userId yields an empty string rather than an error.
                callback.notifyCallbackSuccess((map["userId"] as? String) ?: "")
            }
        }
    }

    /**
     * Looks up profile fields for uid, sent as {"uid": uid}, and fills a LeAccountInfo whose uid
     * is the one passed in, not one read from the reply.
     */
    override fun findUserInfo(uid: String, callback: Callback2<in LeAccountInfo>) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val map = try {
                    ApiClient.userService.queryInfoByUid(
                        JsonMapBuilder()
                            .put("uid", uid)
                            .toJsonTree()
                    ).execute()
                        .let {
                            if (it.isSuccessful) {
                                (it.body() as? ResponseDTO)?.let { body ->
                                    if (body.isSuccess) {
                                        body.gsonOf()?.fromJson<LinkedTreeMap<Any, Any>>(
                                            body.resultJson,
                                            object : TypeToken<LinkedTreeMap<Any, Any>>() {}.type
                                        ) ?: throw SdkErrorException(-5)
                                    } else {
                                        throw SdkErrorException(body.error.code, body.error.message)
                                    }
                                } ?: throw SdkErrorException(-4)
                            } else {
                                throw SdkErrorException(it.code(), "Http错误" + it.code())
                            }
                        }
                } catch (bex: SdkErrorException) {
                    throw SdkErrorException(bex.errorCode)
                } catch (ex: SocketTimeoutException) {
                    ex.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Falls back to an empty account info if the fields cannot be read
                callback.notifyCallbackSuccess(
                    AsyncUtils.runSafely(LeAccountInfo()) {
                        LeAccountInfo().also {
                            it.uid = uid
                            // Both casts fail when the key is missing or holds a non-string value,
                            // which ends this block early.
                            it.nickname = (map["nickName"] as String).toString()
                            // Keeps the part before the first comma, e.g. "a.png,b.png" gives
                            // "a.png"; a value with no comma is kept whole.
                            it.icon = (map["picture"] as String)
                                .split(',')[0]
                        }
                    }
                )
            }
        }
    }
}

/*
 * Sends scene requests to the server through ApiClientHolder.client and reports each outcome to
 * the caller's callback. Each method starts its work with AsyncUtils.launchDefault and runs the
 * call synchronously with execute(). It then checks, in turn, the HTTP status, that the body is a
 * ResponseDTO, the body's isSuccess flag, and that resultJson parses through the body's gsonOf().
 * Failures become error codes: the HTTP status, the server's error code, -4 for a body that is not
 * a ResponseDTO, -5 when gsonOf() or the parse yields null, -3 for a socket timeout and -6 for any
 * other exception. All methods but sortScenes throw these as SdkErrorException inside
 * AsyncUtils.runWithCallback with true as its first argument, while sortScenes stores the code in
 * an ELinkResult and calls notifySdkError itself.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.HouseIdRequestDtos
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.http.SceneHouseIdAndSceneIdRequestDTO
import com.raltevio.elink.http.SceneIdRespDTO
import com.raltevio.elink.manager.SceneListCallback
import com.raltevio.elink.manager.SceneListener
import com.raltevio.elink.manager.SceneManager
import com.raltevio.elink.manager.StringCallback
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.type.Scene
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import java.net.SocketTimeoutException

/**
 * 场景管理器
 */
object SceneManagerImpl : SceneManager {

    /**
     * Listeners are stored as map keys with a Unit value, so adding the same listener twice still
     * leaves a single entry.
     */
    override fun addSceneListener(listener: SceneListener) {
        CallbackRegistry.sceneListeners[listener] = Unit
    }

    override fun saveScene(scene: Scene, callback: StringCallback) {
        // The unchecked cast lets the generic helpers runWithCallback and notifyCallbackSuccess
        // work with a String result. At runtime it succeeds only if the given callback object
        // implements Callback2.
        @Suppress("UNCHECKED_CAST")
        val cb = callback as Callback2<String?>
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, cb) {
                val result = try {
                    // execute() is synchronous, so the call holds the launched coroutine until the
                    // response arrives or the socket times out.
                    val response = ApiClientHolder.client.addScene(scene).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body is ResponseDTO) {
                            if (body.isSuccess) {
                                // Either gsonOf() returning null or resultJson parsing to null
                                // ends in -5. A malformed resultJson instead throws from Gson and
                                // is caught below as -6.
                                body.gsonOf()?.fromJson<SceneIdRespDTO>(
                                    body.resultJson,
                                    object : TypeToken<SceneIdRespDTO>() {}.type
                                ) ?: throw SdkErrorException(-5)
                            } else {
                                // A server-reported failure carries the server's own code, so a
                                // reply whose error code is 1002 reaches the callback as 1002.
                                throw SdkErrorException(body.error.code, body.error.message)
                            }
                        } else {
                            throw SdkErrorException(-4)
                        }
                    } else {
                        // A status outside 200..299, such as 500, becomes error code 500, so HTTP
                        // statuses and server codes share one code space.
                        throw SdkErrorException(response.code(), "Http错误${response.code()}")
                    }
                } catch (e: SdkErrorException) {
                    // A code thrown by the branches above is rethrown with only its errorCode, so
                    // neither the server message nor the Http错误 text goes any further.
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    // A timeout gets its own code -3, separate from the catch-all -6.
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // The callback receives the sceneId from the server's reply, not any id taken from
                // the passed Scene.
                cb.notifyCallbackSuccess(result.sceneId)
            }
        }
    }

    /**
     * Positions that do not parse as a Long compare as null, and the reversed compareValues puts
     * nulls last. For example, positions 3, x, 7 come back as 7, 3, x, and sortedWith keeps the
     * original order among equal keys.
     */
    override fun loadScenes(houseId: String, callback: SceneListCallback) {
        @Suppress("UNCHECKED_CAST")
        val cb = callback as Callback2<List<Scene>?>
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, cb) {
                val result = try {
                    val response =
                        ApiClientHolder.client.listScenes(HouseIdRequestDtos.HouseIdRequestDTO(houseId)).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body is ResponseDTO) {
                            if (body.isSuccess) {
                                // A resultJson that parses to null fails with -5, whereas an empty
                                // JSON array parses to an empty list and succeeds.
                                body.gsonOf()?.fromJson<List<Scene>>(
                                    body.resultJson,
                                    object : TypeToken<List<Scene>>() {}.type
                                ) ?: throw SdkErrorException(-5)
                            } else {
                                throw SdkErrorException(body.error.code, body.error.message)
                            }
                        } else {
                            throw SdkErrorException(-4)
                        }
                    } else {
                        throw SdkErrorException(response.code(), "Http错误${response.code()}")
                    }
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Descending by position as numbers, e.g. positions 9, 10, 2 come back in order 10, 9, 2.
                cb.notifyCallbackSuccess(result.sortedWith { a, b ->
                    compareValues(b.position.toLongOrNull(), a.position.toLongOrNull())//确保位置降序
                })
            }
        }
    }

    override fun deleteScene(houseId: String, sceneId: String, callback: StringCallback) {
        @Suppress("UNCHECKED_CAST")
        val cb = callback as Callback2<String?>
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, cb) {
                try {
                    val response =
                        ApiClientHolder.client.deleteScene(SceneHouseIdAndSceneIdRequestDTO(houseId, sceneId)).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body is ResponseDTO) {
                            if (body.isSuccess) {
                                // The parsed value is discarded. Parsing here only makes a null
                                // reply fail with -5.
                                body.gsonOf()?.fromJson<Any>(
                                    body.resultJson, object : TypeToken<Any>() {}.type
                                ) ?: throw SdkErrorException(-5)
                            } else {
                                throw SdkErrorException(body.error.code, body.error.message)
                            }
                        } else {
                            throw SdkErrorException(-4)
                        }
                    } else {
                        throw SdkErrorException(response.code(), "Http错误${response.code()}")
                    }
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // On success the callback receives the sceneId the caller passed in.
                cb.notifyCallbackSuccess(sceneId)
            }
        }
    }

    //场景排序接口
    override fun sortScenes(sortedSceneIds: Map<String, String>, callback: RoomRequest) {
        AsyncUtils.launchDefault {
            // data holds the parsed reply, and the check at the end treats error 0 as success. Any
            // branch that records a failure therefore sets a non-zero code.
            val holder = ELinkResult<Any?>(null)
            try {
                // Each map entry becomes one JSON object with sceneId and position, and they are
                // sent as a list in the map's iteration order. An empty map sends an empty list.
                val response = ApiClientHolder.client.syncSceneOrder(sortedSceneIds.map {
                    JsonMapBuilder().put("sceneId", it.key).put("position", it.value).toJsonTree()
                }).execute()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ResponseDTO) {
                        if (body.isSuccess) {
                            val data = body.gsonOf()?.fromJson<Any>(
                                body.resultJson, object : TypeToken<Any>() {}.type
                            )
                            if (data != null) {
                                holder.data = data
                            } else {
                                AsyncUtils.runBlock { holder.error = -5 }
                            }
                        } else {
                            holder.error = body.error.code
                        }
                    } else {
                        AsyncUtils.runBlock { holder.error = -4 }
                    }
                } else {
                    // Unlike the other methods, nothing is thrown here: an HTTP status such as 404
                    // is stored directly as the error code.
                    holder.error = response.code()
                }
            } catch (e: SocketTimeoutException) {
                // Timeouts are recorded as -3 without printing a stack trace, while other
                // exceptions are printed and recorded as -6.
                holder.error = -3
            } catch (e: Exception) {
                e.printStackTrace()
                holder.error = -6
            }
            // Errors go straight to notifySdkError, while success is delivered from inside
            // AsyncUtils.runBlock.
            if (holder.error != 0) {
                callback.notifySdkError(holder.error)
            } else {
                AsyncUtils.runBlock {
                    if (holder.data != null && holder.data != null) {
                        callback.notifySdkSuccess()
                    }
                }
            }
        }
    }

    override fun modifyScene(scene: Scene, callback: StringCallback) {
        @Suppress("UNCHECKED_CAST")
        val cb = callback as Callback2<String?>
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, cb) {
                val result = try {
                    // The whole passed Scene is sent, and the checks and error codes match
                    // saveScene.
                    val response = ApiClientHolder.client.modifyScene(scene).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body is ResponseDTO) {
                            if (body.isSuccess) {
                                body.gsonOf()?.fromJson<SceneIdRespDTO>(
                                    body.resultJson,
                                    object : TypeToken<SceneIdRespDTO>() {}.type
                                ) ?: throw SdkErrorException(-5)
                            } else {
                                throw SdkErrorException(body.error.code, body.error.message)
                            }
                        } else {
                            throw SdkErrorException(-4)
                        }
                    } else {
                        throw SdkErrorException(response.code(), "Http错误${response.code()}")
                    }
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // The callback receives the sceneId the server returns after the update.
                cb.notifyCallbackSuccess(result.sceneId)
            }
        }
    }

    override fun runScene(houseId: String, sceneId: String, callback: StringCallback) {
        @Suppress("UNCHECKED_CAST")
        val cb = callback as Callback2<String?>
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, cb) {
                try {
                    val response =
                        ApiClientHolder.client.executeScene(SceneHouseIdAndSceneIdRequestDTO(houseId, sceneId)).execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body is ResponseDTO) {
                            if (body.isSuccess) {
                                // The reply is parsed only to require a non-null result, giving -5
                                // otherwise. Success then reports the caller's sceneId.
                                body.gsonOf()?.fromJson<Any>(
                                    body.resultJson, object : TypeToken<Any>() {}.type
                                ) ?: throw SdkErrorException(-5)
                            } else {
                                throw SdkErrorException(body.error.code, body.error.message)
                            }
                        } else {
                            throw SdkErrorException(-4)
                        }
                    } else {
                        throw SdkErrorException(response.code(), "Http错误${response.code()}")
                    }
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                cb.notifyCallbackSuccess(sceneId)
            }
        }
    }
}

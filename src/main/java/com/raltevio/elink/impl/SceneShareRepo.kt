/*
 * Wraps the scene-sharing endpoints of ApiClient.sceneShareService in suspend functions that make
 * a blocking Retrofit call and turn its outcome into an error code or a success notification. The
 * five mutating calls (accept, reject, remove, share and update permission) collect the outcome in
 * an ELinkResult and then report it to a RoomRequest through notifySdkError or notifySdkSuccess.
 * The three list queries run inside AsyncUtils.runWithCallback, signal failure by throwing
 * SdkErrorException and hand the parsed list to a Callback2. Both styles use one code table: -3
 * socket timeout, -4 body absent or not a ResponseDTO, -5 result not parsed, -6 any other
 * exception, otherwise the HTTP status or the server's own error code.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.HouseIdRequestDtos
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.http.ShareSceneRequestDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.type.SharedPermission
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

/**
 * Declares no fields, and each function builds its own ELinkResult, so concurrent calls never
 * share an outcome.
 */
internal object SceneShareRepo {
    /**
     * Accepts a pending share of sceneId by sending accept = 1 through acceptShare, then reports
     * the outcome to callback as an error code or a payload-less success.
     */
    suspend fun acceptSceneShare(callback: RoomRequest, sceneId: String) {
        val result = ELinkResult<Any?>(null)
        try {
            val service = ApiClient.sceneShareService
            // execute() blocks the calling thread until a response arrives; if the socket times
            // out instead, the exception lands in the -3 clause below.
            val response =
                service.acceptShare(ShareSceneRequestDTO(accept = 1, sceneId = sceneId)).execute()
            // isSuccessful is true only for 2xx statuses; any other status, for example 500, is
            // stored unchanged as the error code.
            if (response.isSuccessful) {
                // The safe cast gives null both for an empty body and for a body of another type,
                // and both cases end as -4.
                val data = (response.body() as? ResponseDTO)
                if (data != null) {
                    if (data.isSuccess) {
                        val clientResponseDTO = data
                        // gsonOf() may return null, and Gson returns null for a null or "null"
                        // resultJson; either way resultBean is null and the call fails with -5.
                        val gson = clientResponseDTO.gsonOf()
                        // With TypeToken<Any?>, Gson turns the result into a generic map, list,
                        // string, number or boolean, so any JSON shape is accepted.
                        val resultBean: Any? = gson?.fromJson(
                            clientResponseDTO.resultJson,
                            object : TypeToken<Any?>() {}.type
                        )
                        // Only nullness is checked here; the content of the result is never
                        // inspected.
                        if (resultBean != null) {
                            result.data = resultBean
                        } else {
                            AsyncUtils.runBlock {
                                result.error = -5
                            }
                        }
                    } else {
                        // The server's failure code is passed through as it stands and is never
                        // mapped into the negative table.
                        result.error = data.error.code
                    }
                } else {
                    AsyncUtils.runBlock {
                        result.error = -4
                    }
                }
            } else {
                result.error = response.code()
            }
        } catch (e: SocketTimeoutException) {
            result.error = -3
        } catch (e: Exception) {
            // Malformed resultJson reaches this clause as a parse exception, so it gives -6 rather
            // than -5, as does a network failure other than a timeout.
            result.error = -6
            e.printStackTrace()
        }
        val errorCode = result.error
        // Any nonzero code is sent to notifySdkError, whatever its source: server, HTTP status or
        // local table.
        if (errorCode != 0) {
            callback.notifySdkError(errorCode)
        } else {
            // notifySdkSuccess takes no argument, so the parsed resultBean is dropped; callers
            // learn only that the request succeeded.
            AsyncUtils.runBlock {
                val resultData = result.data
                if (resultData != null && result.data != null) {
                    callback.notifySdkSuccess()
                }
            }
        }
    }

    /**
     * Rejects a share by calling the same acceptShare endpoint as acceptSceneShare, but with
     * accept = 2; the checks and error codes are identical.
     */
    suspend fun rejectSceneShare(callback: RoomRequest, sceneId: String) {
        val result = ELinkResult<Any?>(null)
        try {
            val service = ApiClient.sceneShareService
            val response =
                service.acceptShare(ShareSceneRequestDTO(accept = 2, sceneId = sceneId)).execute()
            if (response.isSuccessful) {
                val data = (response.body() as? ResponseDTO)
                if (data != null) {
                    if (data.isSuccess) {
                        val clientResponseDTO = data
                        val gson = clientResponseDTO.gsonOf()
                        val resultBean: Any? = gson?.fromJson(
                            clientResponseDTO.resultJson,
                            object : TypeToken<Any?>() {}.type
                        )
                        if (resultBean != null) {
                            result.data = resultBean
                        } else {
                            AsyncUtils.runBlock {
                                result.error = -5
                            }
                        }
                    } else {
                        result.error = data.error.code
                    }
                } else {
                    AsyncUtils.runBlock {
                        result.error = -4
                    }
                }
            } else {
                result.error = response.code()
            }
        } catch (e: SocketTimeoutException) {
            result.error = -3
        } catch (e: Exception) {
            result.error = -6
            e.printStackTrace()
        }
        val errorCode = result.error
        if (errorCode != 0) {
            callback.notifySdkError(errorCode)
        } else {
            AsyncUtils.runBlock {
                val resultData = result.data
                if (resultData != null && result.data != null) {
                    callback.notifySdkSuccess()
                }
            }
        }
    }

    /**
     * Withdraws sceneId's share from target through cancelShare; the DTO carries no accept or
     * permission value, and the outcome is reported as in acceptSceneShare.
     */
    suspend fun removeSceneShare(callback: RoomRequest, target: String, sceneId: String) {
        val result = ELinkResult<Any?>(null)
        try {
            val service = ApiClient.sceneShareService
            val response =
                service.cancelShare(ShareSceneRequestDTO(target = target, sceneId = sceneId))
                    .execute()
            if (response.isSuccessful) {
                val data = (response.body() as? ResponseDTO)
                if (data != null) {
                    if (data.isSuccess) {
                        val clientResponseDTO = data
                        val gson = clientResponseDTO.gsonOf()
                        val resultBean: Any? = gson?.fromJson(
                            clientResponseDTO.resultJson,
                            object : TypeToken<Any?>() {}.type
                        )
                        if (resultBean != null) {
                            result.data = resultBean
                        } else {
                            AsyncUtils.runBlock {
                                result.error = -5
                            }
                        }
                    } else {
                        result.error = data.error.code
                    }
                } else {
                    AsyncUtils.runBlock {
                        result.error = -4
                    }
                }
            } else {
                result.error = response.code()
            }
        } catch (e: SocketTimeoutException) {
            result.error = -3
        } catch (e: Exception) {
            result.error = -6
            e.printStackTrace()
        }
        val errorCode = result.error
        if (errorCode != 0) {
            callback.notifySdkError(errorCode)
        } else {
            AsyncUtils.runBlock {
                val resultData = result.data
                if (resultData != null && result.data != null) {
                    callback.notifySdkSuccess()
                }
            }
        }
    }

    /**
     * Sends the same shareScene request as updateScenePermission. Only the argument order in the
     * DTO differs.
     */
    suspend fun shareSceneWithPermission(
        callback: RoomRequest,
        target: String,
        sceneId: String,
        permission: SharedPermission,
    ) {
        // Reports through callback with the same error table as acceptSceneShare; permission.id,
        // not the enum itself, is what reaches the server.
        val result = ELinkResult<Any?>(null)
        try {
            val service = ApiClient.sceneShareService
            val response =
                service.shareScene(
                    ShareSceneRequestDTO(
                        target = target,
                        sceneId = sceneId,
                        permission = permission.id,
                    ),
                )
                    .execute()
            if (response.isSuccessful) {
                val data = (response.body() as? ResponseDTO)
                if (data != null) {
                    if (data.isSuccess) {
                        val clientResponseDTO = data
                        val gson = clientResponseDTO.gsonOf()
                        val resultBean: Any? = gson?.fromJson(
                            clientResponseDTO.resultJson,
                            object : TypeToken<Any?>() {}.type
                        )
                        if (resultBean != null) {
                            result.data = resultBean
                        } else {
                            AsyncUtils.runBlock {
                                result.error = -5
                            }
                        }
                    } else {
                        result.error = data.error.code
                    }
                } else {
                    AsyncUtils.runBlock {
                        result.error = -4
                    }
                }
            } else {
                result.error = response.code()
            }
        } catch (e: SocketTimeoutException) {
            result.error = -3
        } catch (e: Exception) {
            result.error = -6
            e.printStackTrace()
        }
        val errorCode = result.error
        if (errorCode != 0) {
            callback.notifySdkError(errorCode)
        } else {
            AsyncUtils.runBlock {
                val resultData = result.data
                if (resultData != null && result.data != null) {
                    callback.notifySdkSuccess()
                }
            }
        }
    }

    /**
     * Fetches the shares that other users have made visible to the caller and passes the parsed
     * list to callback through notifyCallbackSuccess.
     */
    suspend fun getOtherShareList(toMainThread: Boolean, callback: Callback2<in Any>) {
        AsyncUtils.runWithCallback(toMainThread, callback) {
            // It is declared without a value; the compiler accepts the read at the end only
            // because every path that does not assign data throws.
            var data: Any?
            try {
                val service = ApiClient.sceneShareService
                val response = service.listOtherShares().execute()
                if (response.isSuccessful) {
                    val clientResponseDTO = (response.body() as? ResponseDTO)
                    if (clientResponseDTO != null) {
                        if (clientResponseDTO.isSuccess) {
                            val gson = clientResponseDTO.gsonOf()
                            // Requesting a List type means a JSON object or scalar result causes a
                            // parse exception, which the generic clause turns into -6.
                            val turnsType = object : TypeToken<List<Any?>>() {}.type

                            data = gson?.fromJson(
                                clientResponseDTO.resultJson,
                                turnsType
                            )
                            if (data == null) {
                                throw SdkErrorException(-5)
                            }
                        } else {
                            throw SdkErrorException(clientResponseDTO.error.code, clientResponseDTO.error.message)
                        }
                    } else {
                        throw SdkErrorException(-4)
                    }
                } else {
                    // The status text here is lost: the SdkErrorException clause below rebuilds
                    // the exception from errorCode alone.
                    throw SdkErrorException(response.code(), "Http错误" + response.code())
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
            // Reached only when parsing produced a non-null list; all failures have thrown by now
            // and are left to AsyncUtils.runWithCallback.
            callback.notifyCallbackSuccess(data)
        }
    }

    /**
     * 修改场景权限
     *
     * @param sceneId 场景id
     * @param permission 权限
     */
    suspend fun updateScenePermission(
        callback: RoomRequest,
        target: String,
        sceneId: String,
        permission: SharedPermission,
    ) {
        // Same flow and error codes as acceptSceneShare. target selects the user whose permission
        // on sceneId is replaced by permission.id.
        val result = ELinkResult<Any?>(null)
        try {
            val service = ApiClient.sceneShareService
            // Named arguments make their order irrelevant, so this DTO matches the one built in
            // shareSceneWithPermission for equal inputs.
            val response =
                service.shareScene(
                    ShareSceneRequestDTO(
                        target = target,
                        permission = permission.id,
                        sceneId = sceneId,
                    ),
                )
                    .execute()
            if (response.isSuccessful) {
                val data = (response.body() as? ResponseDTO)
                if (data != null) {
                    if (data.isSuccess) {
                        val clientResponseDTO = data
                        val gson = clientResponseDTO.gsonOf()
                        val resultBean: Any? = gson?.fromJson(
                            clientResponseDTO.resultJson,
                            object : TypeToken<Any?>() {}.type
                        )
                        if (resultBean != null) {
                            result.data = resultBean
                        } else {
                            AsyncUtils.runBlock {
                                result.error = -5
                            }
                        }
                    } else {
                        result.error = data.error.code
                    }
                } else {
                    AsyncUtils.runBlock {
                        result.error = -4
                    }
                }
            } else {
                result.error = response.code()
            }
        } catch (e: SocketTimeoutException) {
            result.error = -3
        } catch (e: Exception) {
            result.error = -6
            e.printStackTrace()
        }

        val errorCode = result.error
        if (errorCode != 0) {
            callback.notifySdkError(errorCode)
        } else {
            AsyncUtils.runBlock {
                val resultData = result.data
                if (resultData != null && result.data != null) {
                    callback.notifySdkSuccess()
                }
            }
        }
    }

    /**
     * Lists incoming share requests through the argument-less requestShare endpoint; its parsing,
     * error codes and callback path match getOtherShareList.
     */
    suspend fun getShareRequestList(toMainThread: Boolean, callback: Callback2<in Any>) {
        AsyncUtils.runWithCallback(toMainThread, callback) {
            var data: Any?
            try {
                val service = ApiClient.sceneShareService
                val response = service.requestShare().execute()
                if (response.isSuccessful) {
                    val clientResponseDTO = (response.body() as? ResponseDTO)
                    if (clientResponseDTO != null) {
                        if (clientResponseDTO.isSuccess) {
                            val gson = clientResponseDTO.gsonOf()
                            // As in getOtherShareList, the result must be a JSON array; anything
                            // else fails parsing and ends as -6.
                            val resultBean: Any? = gson?.fromJson(
                                clientResponseDTO.resultJson,
                                object : TypeToken<List<Any?>>() {}.type
                            )
                            if (resultBean != null) {
                                data = resultBean
                            } else {
                                throw SdkErrorException(-5)
                            }
                        } else {
                            throw SdkErrorException(clientResponseDTO.error.code, clientResponseDTO.error.message)
                        }
                    } else {
                        throw SdkErrorException(-4)
                    }
                } else {
                    throw SdkErrorException(response.code(), "Http错误" + response.code())
                }
            } catch (e: SdkErrorException) {
                // Rebuilding the exception from errorCode drops the server's error.message set
                // above.
                throw SdkErrorException(e.errorCode)
            } catch (e: SocketTimeoutException) {
                e.printStackTrace()
                throw SdkErrorException(-3)
            } catch (e: Exception) {
                e.printStackTrace()
                throw SdkErrorException(-6)
            }
            callback.notifyCallbackSuccess(data)
        }
    }

    /**
     * 查询某个家庭下的场景共享列表
     *
     * @param houseId 家庭id
     */
    suspend fun getSceneShareListByHouse(
        toMainThread: Boolean,
        callback: Callback2<in Any>,
        houseId: String,
    ) {
        // houseId is sent wrapped in HouseIdRequestDTO, with no checks on its value; an unknown or
        // empty id is left to the server and comes back as its own error code.
        AsyncUtils.runWithCallback(toMainThread, callback) {
            var data: Any?
            try {
                val service = ApiClient.sceneShareService
                val response =
                    service
                        .listShares(HouseIdRequestDtos.HouseIdRequestDTO(houseId))
                        .execute()
                if (response.isSuccessful) {
                    val clientResponseDTO = (response.body() as? ResponseDTO)
                    if (clientResponseDTO != null) {
                        if (clientResponseDTO.isSuccess) {
                            val gson = clientResponseDTO.gsonOf()
                            val resultBean: Any? = gson?.fromJson(
                                clientResponseDTO.resultJson,
                                object : TypeToken<List<Any?>>() {}.type
                            )
                            if (resultBean != null) {
                                data = resultBean
                            } else {
                                throw SdkErrorException(-5)
                            }
                        } else {
                            throw SdkErrorException(clientResponseDTO.error.code, clientResponseDTO.error.message)
                        }
                    } else {
                        throw SdkErrorException(-4)
                    }
                } else {
                    throw SdkErrorException(response.code(), "Http错误" + response.code())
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

            // Delivers the list for houseId only after every check has passed; an empty JSON array
            // gives an empty list, which counts as success.
            callback.notifyCallbackSuccess(data)
        }
    }
}

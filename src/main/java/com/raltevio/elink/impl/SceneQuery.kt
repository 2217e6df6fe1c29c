/*
 * Fetches the detail of one scene in a house and delivers it as a Scene to a Callback2. It uses
 * the same sequence as SceneManagerImpl: a synchronous execute() inside AsyncUtils.launchDefault,
 * then the HTTP status, ResponseDTO and isSuccess checks, then Gson parsing of resultJson, with
 * the same error codes.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.http.SceneHouseIdAndSceneIdRequestDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.type.Scene
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

/** Query a single scene detail. */
internal fun querySceneInternal(
    toMain: Boolean,
    callback: Callback2<Scene?>,
    houseId: String,
    sceneId: String,
) {
    AsyncUtils.launchDefault {
        // toMain is passed through to runWithCallback, whereas SceneManagerImpl always passes
        // true, so here the caller chooses the value.
        AsyncUtils.runWithCallback(toMain, callback) {
            val result = try {
                val response =
                    ApiClientHolder.client
                        .queryScene(SceneHouseIdAndSceneIdRequestDTO(houseId, sceneId))
                        .execute()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ResponseDTO) {
                        if (body.isSuccess) {
                            body
                                .gsonOf()
                                ?.fromJson<Scene>(body.resultJson, object : TypeToken<Scene>() {}.type)
                                ?: throw SdkErrorException(-5)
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
                // Only the code survives the rethrow. A null parse gives -5, a body that is not a
                // ResponseDTO gives -4, a timeout gives -3 and any other exception gives -6.
                throw SdkErrorException(e.errorCode)
            } catch (e: SocketTimeoutException) {
                e.printStackTrace()
                throw SdkErrorException(-3)
            } catch (e: Exception) {
                e.printStackTrace()
                throw SdkErrorException(-6)
            }
            // The parsed Scene is passed on as the result, so a successful callback never receives
            // null from this path.
            callback.notifyCallbackSuccess(result)
        }
    }
}

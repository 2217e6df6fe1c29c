/*
 * Implements SharedDeviceApi as a stateless singleton over ApiClient.deviceShareService. Each
 * method starts its work with AsyncUtils.launchDefault and makes a blocking execute() call. It
 * checks the HTTP status first, then the ResponseDTO success flag, and then parses resultJson with
 * the Gson that the response itself supplies. The list and share methods run inside
 * AsyncUtils.runWithCallback, report failure by throwing SdkErrorException with a code, and
 * deliver results through notifyCallbackSuccess. The RoomRequest methods keep a local errorCode,
 * where 0 means success, and finish by calling notifySdkError or notifySdkSuccess.
 */
package com.raltevio.elink.impl

import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.HouseIdRequestDtos
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.http.ShareDevRequestDTO
import com.raltevio.elink.manager.SharedDeviceApi
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.type.DeviceInfo2
import com.raltevio.elink.type.HouseInfo
import com.raltevio.elink.type.SharedPermission
import com.raltevio.elink.type.SharedStatus
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import com.raltevio.elink.utils.CustomOkOrFailList
import org.json.JSONObject
import java.net.SocketTimeoutException

// Error codes: -3 timeout, -4 missing response body, -5 unparsable result, -6 unexpected failure
internal object DeviceManagerImpl: SharedDeviceApi {

    /**
     * Fetches the list from requestShare() and turns each raw map into a DeviceInfo2 carrying a
     * single SharedStatus. The result is sorted so the greatest createTime string comes first.
     */
    override fun getDeviceList(callback: Callback2<in List<DeviceInfo2>>) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                // The try is used as an expression, so resp is the parsed list or the block ends
                // by throwing. Every failure path throws SdkErrorException, so runWithCallback
                // receives a single exception type carrying a numeric code.
                val resp = try {
                    val dto = ApiClient.deviceShareService.requestShare().execute()
                    if(dto.isSuccessful.not()) throw SdkErrorException(dto.code(), "Http错误${dto.code()}")
                    // A body that is null or not a ResponseDTO is treated the same way as a
                    // missing body.
                    val respDto = dto.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    // The HTTP call succeeded but the server reported a failure, so the server's
                    // own error code and message are used.
                    if(respDto.isSuccess.not()) throw SdkErrorException(respDto.error.code, respDto.error.message)
                    val resultString = respDto.resultJson
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // which Gson needs to build the list of LinkedTreeMap objects. A null result,
                    // whether from gsonOf() or from fromJson, becomes -5.
                    val typeToken = object: TypeToken<List<LinkedTreeMap<Any, Any>>>(){}.type
                    respDto.gsonOf()?.fromJson<List<LinkedTreeMap<Any, Any>>>(
                        resultString,
                        typeToken
                    ) ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    // This catch comes before the general Exception catch so that the -4 and -5
                    // codes thrown above keep their values instead of becoming -6. Only the code
                    // is passed on; the message attached to HTTP and server errors is dropped
                    // here.
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }

                // mapNotNull drops every entry for which runSafely returns null, so a malformed
                // entry leaves the list shorter instead of failing the whole call. Each field is
                // read with a hard as String cast, so a missing or non-string key affects that one
                // entry.
                val infoResult = resp.mapNotNull { tempInfo ->
                    AsyncUtils.runSafely(null) {
                        val info = DeviceInfo2().apply {
                            deviceId = tempInfo["elinkId"] as String
                            deviceAliasName = tempInfo["alias"] as String
                            deviceIcon = tempInfo["imgUrl"] as String
                            sharedStatus = SharedStatus().apply {
                                // When queryUserInfo returns null, the friend fields stay as the
                                // new SharedStatus set them; only the status text and createTime
                                // are always filled.
                                queryUserInfo(tempInfo["friendUid"] as String)?.apply {
                                    friendUid = this.uid
                                    friendNickName = this.nickname
                                    friendIcon = this.icon
                                }
                                sharedInfo = tempInfo["statusDesc"] as String
                                createTime = tempInfo["createTime"] as String
                            }
                        }
                        info
                    }
                }.sortedBy {
                    it.sharedStatus.createTime
                }.reversed()

                // Called inside runWithCallback, so it is reached only when fetching and parsing
                // did not throw.
                callback.notifyCallbackSuccess(infoResult)
            }
        }

    }

    /**
     * Lists one HouseInfo per entry returned for houseId. Each entry carries the whole list of its
     * shares, built from the entry's shareList array.
     */
    override fun getSubDeviceList(houseId: String, callback: Callback2<in List<HouseInfo>>) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val resp = try {
                    // houseId is wrapped in HouseIdRequestDTO as the request body; the error
                    // handling that follows matches getDeviceList.
                    val dto = ApiClient.deviceShareService.listSharedDevices(HouseIdRequestDtos.HouseIdRequestDTO(houseId)).execute()
                    if(dto.isSuccessful.not()) throw SdkErrorException(dto.code(), "Http错误${dto.code()}")
                    val respDto = dto.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    if(respDto.isSuccess.not()) throw SdkErrorException(respDto.error.code, respDto.error.message)
                    val resultString = respDto.resultJson
                    val typeToken = object: TypeToken<List<LinkedTreeMap<Any, Any>>>(){}.type
                    respDto.gsonOf()?.fromJson<List<LinkedTreeMap<Any, Any>>>(
                        resultString,
                        typeToken
                    ) ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }.mapNotNull {  tempInfo ->
                    AsyncUtils.runSafely(null) {
                        // Built inside runSafely, so a failed cast anywhere in this entry,
                        // including inside its shareList, leaves out the whole house entry through
                        // the outer mapNotNull.
                        HouseInfo().apply {
                            deviceId = tempInfo["elinkId"] as String
                            deviceAliasName = tempInfo["alias"] as String
                            deviceIcon = tempInfo["imgUrl"] as String
                            // Null elements of shareList are skipped before each remaining element
                            // is cast to a map.
                            sharedStatus = (tempInfo["shareList"] as List<*>).filterNotNull()
                                .map { item ->
                                    @Suppress("UNCHECKED_CAST")
                                    val shareInfo = item as LinkedTreeMap<Any, Any>
                                    SharedStatus().apply {
                                        queryUserInfo(shareInfo["friendUid"] as String)?.apply {
                                            friendUid = this.uid
                                            friendNickName = this.nickname
                                            friendIcon = this.icon
                                        }
                                        sharedInfo = shareInfo["statusDesc"] as String
                                        createTime = shareInfo["createTime"] as String
                                    }
                                }.sortedBy {
                                    // Only each house's own share list is sorted, by createTime
                                    // string, greatest first. The outer list of houses keeps the
                                    // order the server sent.
                                    it.createTime
                                }.reversed().toMutableList()
                        }
                    }
                }

                // resp already holds the mapped HouseInfo list, because mapNotNull is chained
                // directly onto the try expression.
                callback.notifyCallbackSuccess(resp)
            }
        }
    }

    /**
     * Sends an acceptShare request for deviceId with accept set to 1, through the same endpoint
     * that acceptShare calls with accept set to 2. Any JSON value in the result counts as success.
     */
    override fun deleteDevice(deviceId:String,callback: RoomRequest) {
        AsyncUtils.launchDefault {
            // object2 holds the parsed result, and errorCode stays 0 unless a check or a catch
            // sets it; the branch at the end decides on these two values.
            var object2: Any? = null
            var errorCode = 0
            try {
                // Named arguments are used so that only deviceId and accept are set on the
                // request.
                val req = ShareDevRequestDTO(deviceId = deviceId, accept = 1)
                val dto =
                    ApiClient.deviceShareService.acceptShare(req).execute()
                // A non-2xx HTTP status is reported as the status itself, for example 404, which
                // is kept apart from the negative codes set by this method.
                if (dto.isSuccessful.not()) errorCode = dto.code()
                else {
                    val respDto = dto.body() as? ResponseDTO
                    // Unlike the throwing methods, a server-side failure here passes only
                    // respDto.error.code to the callback, not the message.
                    if (respDto == null) AsyncUtils.runBlock { errorCode = -4 }
                    else if (respDto.isSuccess.not()) errorCode = respDto.error.code
                    else {
                        val resultString = respDto.resultJson
                        // TypeToken<Any> lets Gson choose the shape, so any non-null JSON result,
                        // whether object, array or primitive, counts as success.
                        val typeToken = object : TypeToken<Any>() {}.type
                        object2 = respDto.gsonOf()?.fromJson<Any>(resultString, typeToken)
                        if (object2 == null) AsyncUtils.runBlock { errorCode = -5 }
                    }
                }
            } catch (e: SocketTimeoutException) {
                errorCode = -3
            } catch (e: Exception) {
                e.printStackTrace()
                errorCode = -6
            }
            // Any nonzero code wins. Because the catches cover every Exception, the callback is
            // called from this line or the next block rather than through a thrown error.
            if (errorCode != 0) callback.notifySdkError(errorCode)
            else AsyncUtils.runBlock {
                // The let runs only when the parse produced a value, so notifySdkSuccess is never
                // called with a null result.
                object2?.let {
                    callback.notifySdkSuccess()
                }
            }
        }
    }

    /**
     * Sends a cancelShare request built from target and deviceId, then follows the same status,
     * success-flag and parse checks as deleteDevice.
     */
    override fun renameDevice(target:String,deviceId:String,callback: RoomRequest) {
        AsyncUtils.launchDefault {
            var object2: Any? = null
            var errorCode = 0
            try {
                // target and deviceId are passed positionally, in that order, to
                // ShareDevRequestDTO.
                val req = ShareDevRequestDTO(target, deviceId)
                val dto =
                    ApiClient.deviceShareService.cancelShare(req).execute()
                if (dto.isSuccessful.not()) errorCode = dto.code()
                else {
                    val respDto = dto.body() as? ResponseDTO
                    if (respDto == null) AsyncUtils.runBlock { errorCode = -4 }
                    else if (respDto.isSuccess.not()) errorCode = respDto.error.code
                    else {
                        val resultString = respDto.resultJson
                        val typeToken = object : TypeToken<Any>() {}.type
                        object2 = respDto.gsonOf()?.fromJson<Any>(resultString, typeToken)
                        if (object2 == null) AsyncUtils.runBlock { errorCode = -5 }
                    }
                }
            } catch (e: SocketTimeoutException) {
                errorCode = -3
            } catch (e: Exception) {
                e.printStackTrace()
                errorCode = -6
            }
            if (errorCode != 0) callback.notifySdkError(errorCode)
            else AsyncUtils.runBlock {
                object2?.let {
                    callback.notifySdkSuccess()
                }
            }
        }
    }

    /**
     * Reports a per-device outcome rather than failing as a whole. For example, successList
     * ["a","b"] and failureList ["c"] yield CustomOkOrFailList(["a","b"], ["c"]).
     */
    override fun shareDevice(target: String, deviceIds: List<String>, sharedPermission: SharedPermission,callback: Callback2<in CustomOkOrFailList<String>>) {
        // A device that the server lists as failed does not fail the call. Only HTTP errors,
        // server errors and parse failures reach the callback as errors.
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val resp = try {
                    // The request body is a JSON tree holding every device id under elinkId, with
                    // the target user under shareUid and the permission's id under permission.
                    val reqData =
                        JsonMapBuilder().put("elinkId", deviceIds).put("shareUid", target)
                            .put("permission", sharedPermission.id).toJsonTree()
                    val dto =
                        ApiClient.deviceShareService.shareDevice(reqData)
                            .execute()
                    if(dto.isSuccessful.not()) throw SdkErrorException(dto.code(), "Http错误${dto.code()}")
                    val respDto = dto.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    if(respDto.isSuccess.not()) throw SdkErrorException(respDto.error.code, respDto.error.message)
                    val resultString = respDto.resultJson
                    // The result is parsed as a single map, not a list, because it holds the
                    // successList and failureList arrays.
                    val typeToken = object : TypeToken<LinkedTreeMap<Any, Any>>() {}.type
                    respDto.gsonOf()?.fromJson<LinkedTreeMap<Any, Any>>(
                        resultString,
                        typeToken
                    ) ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Local helper that reads one array from resp. Each element is converted with
                // optString, so non-string entries become their string form.
                fun getStringList(key: String): List<String> {
                    val list = mutableListOf<String>()
                    // resp is a Map, so JSONObject is built from it through the org.json Map
                    // constructor, and the array is looked up by key.
                    val msg = JSONObject(resp).optJSONArray(key)
                    (0 until msg.length()).asSequence().forEach {
                        val tmpStr = msg.optString(it)
                        list.add(tmpStr)
                    }
                    return list.toList()
                }
                val result = CustomOkOrFailList<String>(getStringList("successList"), getStringList("failureList"))
                callback.notifyCallbackSuccess(result)
            }
        }
    }

    /**
     * Sends a deleteShare request with deviceId as elinkId and friendUid as ownerId. A non-null
     * parsed result is reported as success.
     */
    override fun changeDeviceRoom(deviceId:String,friendUid:String,callback: RoomRequest) {
        AsyncUtils.launchDefault {
            var object2: Any? = null
            var errorCode = 0
            try {
                // The body is built with JsonMapBuilder, not ShareDevRequestDTO, so its field
                // names are set explicitly here.
                val req = JsonMapBuilder().put("elinkId",deviceId).put("ownerId",friendUid).toJsonTree()
                val dto = ApiClient.deviceShareService.deleteShare(req).execute()
                if (dto.isSuccessful.not()) errorCode = dto.code()
                else {
                    val respDto = dto.body() as? ResponseDTO
                    if (respDto == null) AsyncUtils.runBlock { errorCode = -4 }
                    else if (respDto.isSuccess.not()) errorCode = respDto.error.code
                    else {
                        val resultString = respDto.resultJson
                        val typeToken = object : TypeToken<Any>() {}.type
                        object2 = respDto.gsonOf()?.fromJson<Any>(resultString, typeToken)
                        if (object2 == null) AsyncUtils.runBlock { errorCode = -5 }
                    }
                }
            } catch (e: SocketTimeoutException) {
                errorCode = -3
            } catch (e: Exception) {
                e.printStackTrace()
                errorCode = -6
            }
            if (errorCode != 0) callback.notifySdkError(errorCode)
            else AsyncUtils.runBlock {
                object2?.let {
                    callback.notifySdkSuccess()
                }
            }
        }
    }
    /**
     * Sends updateSharePermission with target, deviceId and the permission's id, then applies the
     * same errorCode flow as the other RoomRequest methods.
     */
    override fun updateSharePermission(target:String,deviceId:String,sharedPermission: SharedPermission,callback: RoomRequest) {
        AsyncUtils.launchDefault {
            var object2: Any? = null
            var errorCode = 0
            try {
                // The three values are passed positionally, in this order, to ShareDevRequestDTO.
                val req = ShareDevRequestDTO(
                    target, deviceId, sharedPermission.id
                )
                val dto =
                    ApiClient.deviceShareService.updateSharePermission(req).execute()
                if (dto.isSuccessful.not()) errorCode = dto.code()
                else {
                    val respDto = dto.body() as? ResponseDTO
                    if (respDto == null) AsyncUtils.runBlock { errorCode = -4 }
                    else if (respDto.isSuccess.not()) errorCode = respDto.error.code
                    else {
                        val resultString = respDto.resultJson
                        val typeToken = object : TypeToken<Any>() {}.type
                        object2 = respDto.gsonOf()?.fromJson<Any>(resultString, typeToken)
                        if (object2 == null) AsyncUtils.runBlock { errorCode = -5 }
                    }
                }
            } catch (e: SocketTimeoutException) {
                errorCode = -3
            } catch (e: Exception) {
                e.printStackTrace()
                errorCode = -6
            }
            if (errorCode != 0) callback.notifySdkError(errorCode)
            else AsyncUtils.runBlock {
                object2?.let {
                    callback.notifySdkSuccess()
                }
            }
        }
    }
    /**
     * Same parsing, per-entry skipping and createTime ordering as getDeviceList, but the data
     * comes from listOtherShares().
     */
    override fun listOtherShares(callback: Callback2<in List<DeviceInfo2>>) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val resp = try {
                    val dto = ApiClient.deviceShareService.listOtherShares().execute()
                    if(dto.isSuccessful.not()) throw SdkErrorException(dto.code(), "Http错误${dto.code()}")
                    
                    val respDto = dto.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    if(respDto.isSuccess.not()) throw SdkErrorException(respDto.error.code, respDto.error.message)

                    val resultString = respDto.resultJson
                    val typeToken = object: TypeToken<List<LinkedTreeMap<Any, Any>>>(){}.type
                    respDto.gsonOf()?.fromJson<List<LinkedTreeMap<Any, Any>>>(
                        resultString,
                        typeToken
                    ) ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }

                // Entries whose casts fail are dropped through runSafely and mapNotNull. The
                // remaining entries are then ordered by createTime string, greatest first.
                val infoResult = resp.mapNotNull { tempInfo ->
                    AsyncUtils.runSafely(null) {
                        val info = DeviceInfo2().apply {
                            deviceId = tempInfo["elinkId"] as String
                            deviceAliasName = tempInfo["alias"] as String
                            deviceIcon = tempInfo["imgUrl"] as String
                            sharedStatus = SharedStatus().apply {
                                queryUserInfo(tempInfo["friendUid"] as String)?.apply {
                                    friendUid = this.uid
                                    friendNickName = this.nickname
                                    friendIcon = this.icon
                                }
                                sharedInfo = tempInfo["statusDesc"] as String
                                createTime = tempInfo["createTime"] as String
                            }
                        }
                        info
                    }
                }.sortedBy {
                    it.sharedStatus.createTime
                }.reversed()

                callback.notifyCallbackSuccess(infoResult)
            }
        }
    }
    /**
     * Sends acceptShare for deviceId with accept set to 2. It shares the endpoint and the
     * errorCode flow with deleteDevice and differs from it only in this value.
     */
    override fun acceptShare(deviceId: String, callback: RoomRequest){
        AsyncUtils.launchDefault {
            var object2: Any? = null
            var errorCode = 0
            try {
                // As in deleteDevice, named arguments leave every other field of the request at
                // its default.
                val req = ShareDevRequestDTO(deviceId = deviceId, accept = 2)
                val dto =
                    ApiClient.deviceShareService.acceptShare(req).execute()
                if (dto.isSuccessful.not()) errorCode = dto.code()
                else {
                    val respDto = dto.body() as? ResponseDTO
                    if (respDto == null) AsyncUtils.runBlock { errorCode = -4 }
                    else if (respDto.isSuccess.not()) errorCode = respDto.error.code
                    else {
                        val resultString = respDto.resultJson
                        val typeToken = object : TypeToken<Any>() {}.type
                        object2 = respDto.gsonOf()?.fromJson<Any>(resultString, typeToken)
                        if (object2 == null) AsyncUtils.runBlock { errorCode = -5 }
                    }
                }
            } catch (e: SocketTimeoutException) {
                errorCode = -3
            } catch (e: Exception) {
                e.printStackTrace()
                errorCode = -6
            }
            if (errorCode != 0) callback.notifySdkError(errorCode)
            else AsyncUtils.runBlock {
                object2?.let {
                    callback.notifySdkSuccess()
                }
            }
        }
    }
}

/*
 * Wraps the message endpoints of the HTTP API behind the DeviceRepository interface and delivers
 * each result through a callback. Every fetch launches a block with AsyncUtils.launchDefault and
 * runs it under AsyncUtils.runWithCallback. Inside, it makes a blocking call on
 * ApiClient.messageService, checks the HTTP status and then the ResponseDTO success flag, and
 * decodes resultJson with the DTO's own Gson. Each failure becomes an SdkErrorException with a
 * numeric code: the HTTP status, the server's error code, -3 for a socket timeout, -4 for a
 * missing or mistyped body, -5 for a failed decode and -6 for anything else. Device listeners are
 * stored in the shared CallbackRegistry.deviceObservers map, not in this object.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.Callback2
import com.raltevio.elink.DeviceCallback2
import com.raltevio.elink.DeviceRepository
import com.raltevio.elink.InfoCallback
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.StatusCallback
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.DeviceIdRequestDTO
import com.raltevio.elink.http.HouseIdRequestDtos
import com.raltevio.elink.http.MessageDevicePageRequestDTO
import com.raltevio.elink.http.MessageHousePageRequestDTO
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.type.ElinkMessage
import com.raltevio.elink.type.PageMessage
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

/**
 * Holds no state of its own, so its methods need no particular call order; listener state lives in
 * CallbackRegistry.
 */
internal object MessageRepository : DeviceRepository {

    /**
     * Sends the id list to messageService.deleteMany and hands the decoded String result to the
     * callback; fetchDevicesByIds is the public path into it.
     */
    private fun fetchMessages(deviceIds: List<String>, callback: Callback2<in String>) {
        AsyncUtils.launchDefault {
            // Passes true in the position where the other private fetches pass their toMain flag.
            AsyncUtils.runWithCallback(true, callback) {
                val result = try {
                    // execute() waits for the response inside the launched block; any IO failure
                    // it throws is handled by the catches below.
                    val response = ApiClient.messageService.deleteMany(deviceIds).execute()
                    // A non-2xx status becomes an error whose code is the status itself, so a 404
                    // reply yields code 404.
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http\u9519\u8bef" + response.code())
                    }
                    // A missing body or one of an unexpected type is reported as -4
                    val dto = response.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    // A reply the server marks as failed carries the server's own code and message
                    // from dto.error.
                    if (!dto.isSuccess) {
                        throw SdkErrorException(dto.error.code, dto.error.message)
                    }
                    // Both a null from gsonOf() and a null from fromJson, for example when
                    // resultJson is null, end up as -5.
                    dto.gsonOf()?.fromJson<String>(dto.resultJson, object : TypeToken<String>() {}.type)
                        ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    // This catch comes first so that the codes thrown above pass through unchanged
                    // and do not fall into the generic handler as -6; the exception is rebuilt
                    // from its code alone.
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    // SocketTimeoutException is caught before Exception so that a timeout keeps
                    // its own code, -3, and does not become -6.
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any other failure, such as a network IOException or a Gson parse error, maps
                    // to -6.
                    throw SdkErrorException(-6)
                }
                // Reached only when the try produced a non-null result, because every error path
                // has already thrown.
                callback.notifyCallbackSuccess(result)
            }
        }
    }

    /**
     * Lists all messages for one device, and toMain is forwarded unchanged to runWithCallback.
     */
    private fun fetchMessagesByDevice(toMain: Boolean, callback: Callback2<List<ElinkMessage>>, deviceId: String) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(toMain, callback) {
                val result = try {
                    // Same status, body, success and decode checks as fetchMessages, so the error
                    // codes mean the same here.
                    val response = ApiClient.messageService.getByElinkIdAll(DeviceIdRequestDTO(deviceId)).execute()
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http\u9519\u8bef" + response.code())
                    }
                    val dto = response.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    if (!dto.isSuccess) {
                        throw SdkErrorException(dto.error.code, dto.error.message)
                    }
                    // The anonymous TypeToken subclass keeps the List<ElinkMessage> element type
                    // that erasure would drop, so Gson builds ElinkMessage items rather than
                    // generic maps.
                    dto.gsonOf()?.fromJson<List<ElinkMessage>>(dto.resultJson, object : TypeToken<List<ElinkMessage>>() {}.type)
                        ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                callback.notifyCallbackSuccess(result)
            }
        }
    }

    /**
     * Requests one page of a device's messages; page and pageSize are sent as strings and are not
     * checked here.
     */
    private fun fetchDevicePage(toMain: Boolean, callback: Callback2<PageMessage>, deviceId: String, page: String, pageSize: String) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(toMain, callback) {
                val result = try {
                    val response = ApiClient.messageService.getByElinkIdPage(MessageDevicePageRequestDTO(deviceId, page, pageSize)).execute()
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http\u9519\u8bef" + response.code())
                    }
                    val dto = response.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    if (!dto.isSuccess) {
                        throw SdkErrorException(dto.error.code, dto.error.message)
                    }
                    // Decodes a single PageMessage object rather than a list, with the same -5 on
                    // a null result.
                    dto.gsonOf()?.fromJson<PageMessage>(dto.resultJson, object : TypeToken<PageMessage>() {}.type)
                        ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                callback.notifyCallbackSuccess(result)
            }
        }
    }

    /**
     * Lists all messages of a house through getByTokenAndHouseIdAll, with the same error mapping
     * as the other fetches.
     */
    private fun fetchMessagesByHouse(toMain: Boolean, callback: Callback2<List<ElinkMessage>>, houseId: String) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(toMain, callback) {
                val result = try {
                    // The house id is wrapped in the nested HouseIdRequestDtos.HouseIdRequestDTO
                    // type.
                    val response = ApiClient.messageService.getByTokenAndHouseIdAll(HouseIdRequestDtos.HouseIdRequestDTO(houseId)).execute()
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http\u9519\u8bef" + response.code())
                    }
                    val dto = response.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    if (!dto.isSuccess) {
                        throw SdkErrorException(dto.error.code, dto.error.message)
                    }
                    dto.gsonOf()?.fromJson<List<ElinkMessage>>(dto.resultJson, object : TypeToken<List<ElinkMessage>>() {}.type)
                        ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                callback.notifyCallbackSuccess(result)
            }
        }
    }

    /**
     * deviceObservers is a map with Unit values used as a set, so registering the same listener
     * twice keeps a single entry.
     */
    override fun registerDeviceListener(listener: DeviceCallback2) {
        CallbackRegistry.deviceObservers[listener] = Unit
    }

    /**
     * Fetches one page of house messages as a PageMessage, and always passes true as
     * runWithCallback's first flag.
     */
    override fun fetchDeviceInfo(houseId: String, page: String, pageSize: String, callback: InfoCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val result = try {
                    // Builds the page request without time bounds, unlike fetchDeviceInfoDetailed,
                    // which uses the same endpoint.
                    val response = ApiClient.messageService.getByTokenAndHouseIdPage(MessageHousePageRequestDTO(houseId, page, pageSize)).execute()
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http\u9519\u8bef" + response.code())
                    }
                    val dto = response.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    if (!dto.isSuccess) {
                        throw SdkErrorException(dto.error.code, dto.error.message)
                    }
                    dto.gsonOf()?.fromJson<PageMessage>(dto.resultJson, object : TypeToken<PageMessage>() {}.type)
                        ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                callback.notifyCallbackSuccess(result)
            }
        }
    }

    /**
     * Uses the same endpoint and decoding as fetchDeviceInfo, but the request also carries a start
     * and end time in seconds, passed as strings.
     */
    override fun fetchDeviceInfoDetailed(houseId: String, page: String, pageSize: String, startTimeSeconds: String, endTimeSeconds: String, callback: InfoCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val result = try {
                    // The five-argument MessageHousePageRequestDTO adds the time range to the
                    // house, page and pageSize fields.
                    val response = ApiClient.messageService.getByTokenAndHouseIdPage(
                        MessageHousePageRequestDTO(houseId, page, pageSize, startTimeSeconds, endTimeSeconds)
                    ).execute()
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http\u9519\u8bef" + response.code())
                    }
                    val dto = response.body() as? ResponseDTO ?: throw SdkErrorException(-4)
                    if (!dto.isSuccess) {
                        throw SdkErrorException(dto.error.code, dto.error.message)
                    }
                    dto.gsonOf()?.fromJson<PageMessage>(dto.resultJson, object : TypeToken<PageMessage>() {}.type)
                        ?: throw SdkErrorException(-5)
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                callback.notifyCallbackSuccess(result)
            }
        }
    }

    /**
     * Delegates to fetchMessages, so the StatusCallback receives the String decoded from the
     * deleteMany response.
     */
    override fun fetchDevicesByIds(deviceIds: List<String>, callback: StatusCallback) {
        fetchMessages(deviceIds, callback)
    }

    /**
     * Removing a listener that was never registered leaves the map unchanged.
     */
    override fun unregisterDeviceListener(listener: DeviceCallback2) {
        CallbackRegistry.deviceObservers.remove(listener)
    }
}

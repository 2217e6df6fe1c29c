/*
 * Wraps the interop HTTP endpoints on ApiClient.tuyaService in blocking calls. Each call builds a
 * JSON body with JsonMapBuilder where needed, runs the request with execute(), checks the HTTP
 * status, and then unwraps a ResponseDTO. It checks isSuccess on that DTO and parses resultJson
 * with the DTO's own Gson and a TypeToken subclass. All failures come out as SdkErrorException
 * carrying only a numeric code: -4 for a missing or foreign body, -5 for no Gson or a null parse,
 * -3 for a socket timeout and -6 for anything else.
 */
package com.raltevio.elink.manager

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.JsonMapBuilder
import java.net.SocketTimeoutException

/** 涂鸦互通相关接口 */
class ElinkTuyaApi {
    /**
     * Because the companion is internal, these calls are reachable only inside the module, and
     * callers use them on the class without making an instance.
     */
    internal companion object {

        /** 获取扫码设备列表 */
        @Throws(SdkErrorException::class)
        internal fun getScanDeviceList(houseId: String, configToken: String): ScanDeviceList {
            // The SdkErrorException handler comes first, so codes raised inside the try (HTTP
            // status, -4, -5 and the server error) pass through instead of falling into the -6
            // catch-all.
            try {
                val elinkParam = JsonMapBuilder()
                    .put("houseId", houseId)
                    .put("deviceToken", configToken)
                    .toJsonTree()
                val response = ApiClient.tuyaService.getNewDeviceList(elinkParam).execute()
                if (!response.isSuccessful) throw SdkErrorException(
                    response.code(),
                    "Http错误${response.code()}"
                )
                // The safe cast turns both a null body and a body of another type into -4.
                val dto: ResponseDTO = (response.body() as? ResponseDTO) ?: throw SdkErrorException(-4)
                // The server's own error code is kept, but the handler below rebuilds the
                // exception from the code alone, so the message is not carried out.
                if (!dto.isSuccess) throw SdkErrorException(dto.error.code, dto.error.message)
                val gson = dto.gsonOf()
                // The parse yields null when gson is null or when fromJson returns null, and
                // either case becomes -5.
                return gson?.fromJson<ScanDeviceList>(dto.resultJson, DiscoveryListTypeToken().type) ?: throw SdkErrorException(-5)
            } catch (ex: SdkErrorException) {
                // For example, an HTTP 404 is thrown as SdkErrorException(404, text), caught here,
                // and rethrown as SdkErrorException(404).
                throw SdkErrorException(ex.errorCode)
            } catch (ex: SocketTimeoutException) {
                ex.printStackTrace()
                throw SdkErrorException(-3)
            } catch (ex: Exception) {
                // Everything else lands here as -6, including exceptions thrown by Gson while
                // parsing.
                ex.printStackTrace()
                throw SdkErrorException(-6)
            }
        }

        /** 上报已发现的设备 */
        @Throws(SdkErrorException::class)
        internal fun reportDiscoveredDevice(deviceId: String, houseId: String, discoveryTime: String): ScanDeviceList {
            // Follows the same flow as getScanDeviceList against getNewSubList, but names the
            // device as elinkId and adds discoveryTime, the field that enableGateway returns.
            try {
                val elinkParam = JsonMapBuilder()
                    .put("elinkId", deviceId)
                    .put("houseId", houseId)
                    .put("discoveryTime", discoveryTime)
                    .toJsonTree()
                val response = ApiClient.tuyaService.getNewSubList(elinkParam).execute()
                if (!response.isSuccessful) throw SdkErrorException(
                    response.code(),
                    "Http错误${response.code()}"
                )
                val dto: ResponseDTO = (response.body() as? ResponseDTO) ?: throw SdkErrorException(-4)
                if (!dto.isSuccess) throw SdkErrorException(dto.error.code, dto.error.message)
                val gson = dto.gsonOf()
                return gson?.fromJson<ScanDeviceList>(dto.resultJson, DeviceListTypeToken().type) ?: throw SdkErrorException(-5)
            } catch (ex: SdkErrorException) {
                throw SdkErrorException(ex.errorCode)
            } catch (ex: SocketTimeoutException) {
                ex.printStackTrace()
                throw SdkErrorException(-3)
            } catch (ex: Exception) {
                ex.printStackTrace()
                throw SdkErrorException(-6)
            }
        }

        /** 获取涂鸦token */
        @Throws(SdkErrorException::class)
        internal fun getTuyaToken(): TuyaToken {
            // Sends no request body, and the result is parsed into the three TuyaToken fields.
            try {
                val response = ApiClient.tuyaService.getTuyaToken().execute()
                if (!response.isSuccessful) throw SdkErrorException(
                    response.code(),
                    "Http错误${response.code()}"
                )
                val dto: ResponseDTO = (response.body() as? ResponseDTO) ?: throw SdkErrorException(-4)
                if (!dto.isSuccess) throw SdkErrorException(dto.error.code, dto.error.message)
                val gson = dto.gsonOf()
                return gson?.fromJson<TuyaToken>(dto.resultJson, TuyaTokenTypeToken().type) ?: throw SdkErrorException(-5)
            } catch (ex: SdkErrorException) {
                throw SdkErrorException(ex.errorCode)
            } catch (ex: SocketTimeoutException) {
                ex.printStackTrace()
                throw SdkErrorException(-3)
            } catch (ex: Exception) {
                ex.printStackTrace()
                throw SdkErrorException(-6)
            }
        }

        /** 开启设备的网关发现模式 */
        fun enableGateway(deviceId: String, duration: Int = 100): String = AsyncUtils.runSafely("0") {
            // The try is an expression whose value is the parsed EnableGatewayResult, and failures
            // leave the block with the same code mapping as the calls above.
            val data = try {
                val elinkParam = JsonMapBuilder().put("elinkId", deviceId).put("duration", duration).toJsonTree()
                val response = ApiClient.tuyaService.enableSub(elinkParam).execute()
                if (!response.isSuccessful) throw SdkErrorException(
                    response.code(),
                    "Http错误${response.code()}"
                )

                val dto: ResponseDTO = (response.body() as? ResponseDTO) ?: throw SdkErrorException(-4)
                if (!dto.isSuccess) throw SdkErrorException(dto.error.code, dto.error.message)
                val gson = dto.gsonOf()
                gson?.fromJson<EnableGatewayResult>(dto.resultJson, GatewayTypeToken().type) ?: throw SdkErrorException(-5)
            } catch (ex: SdkErrorException) {
                throw SdkErrorException(ex.errorCode)
            } catch (ex: SocketTimeoutException) {
                ex.printStackTrace()
                throw SdkErrorException(-3)
            } catch (ex: Exception) {
                ex.printStackTrace()
                throw SdkErrorException(-6)
            }
            // Prints the whole parsed result to standard output.
            println("enableGateway $data")
            // Only discoveryTime is the block's value, and the runSafely result is then cast to
            // String.
            data.discoveryTime
        } as String
        /**
         * Each subclass captures its generic type so that .type gives Gson the exact target type
         * to pass to fromJson.
         */
        class GatewayTypeToken : TypeToken<EnableGatewayResult>()
        class TuyaTokenTypeToken : TypeToken<TuyaToken>()
        class DeviceListTypeToken : TypeToken<ScanDeviceList>()
        /**
         * DeviceListTypeToken and DiscoveryListTypeToken both resolve to ScanDeviceList.
         */
        class DiscoveryListTypeToken : TypeToken<ScanDeviceList>()
    }


}

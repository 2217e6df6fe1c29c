/*
 * Retrofit endpoints for the Tuya cloud: fetch a token, list new devices and sub-devices, and
 * enable a sub-device.
 */
package com.raltevio.elink.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/*
 * 涂鸦云（tuya）设备请求接口。
 */
interface TuyaApi {
    /**
     * This endpoint takes no body, while the others accept Any and leave the body shape to the
     * caller.
     */
    @POST("api/tuya/token")
    fun getTuyaToken(): Call<ResponseDTO>
    @POST("api/tuya/newdevlist")
    fun getNewDeviceList(@Body requestDtos:Any):Call<ResponseDTO>
    @POST("api/tuya/enablesub")
    fun enableSub(@Body requestDtos:Any):Call<ResponseDTO>
    @POST("api/tuya/newsublist")
    fun getNewSubList(@Body requestDtos:Any):Call<ResponseDTO>
}

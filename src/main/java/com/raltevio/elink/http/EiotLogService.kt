/*
 * Declares the Retrofit POST endpoints that fetch log messages for one device or one house, either
 * all at once or a page at a time. Each returns an unexecuted Call parsed into ResponseDTO.
 */
package com.raltevio.elink.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface EiotLogService {

    @POST("api/eiotlog/getbyelinkidall")
    fun getByElinkIdAll(@Body elinkIdRequestDTO: DeviceIdRequestDTO): Call<ResponseDTO>

    @POST("api/eiotlog/getbytokenandhouseidall")
    fun getByTokenAndHouseIdAll(@Body houseIdRequestDTO: HouseIdRequestDtos.HouseIdRequestDTO): Call<ResponseDTO>

    @POST("api/eiotlog/getbyelinkidpage")
    fun getByElinkIdPage(@Body messageDevicePageRequestDTO: MessageDevicePageRequestDTO): Call<ResponseDTO>


    @POST("api/eiotlog/getbytokenandhouseidpage")
    fun getByTokenAndHouseIdPage(@Body messageHousePageRequestDTO: MessageHousePageRequestDTO): Call<ResponseDTO>

    /**
     * The body is a bare JSON array of message id strings, not an object.
     */
    @POST("api/eiotlog/deletemany")
    fun deleteMany(@Body messageIdList: List<String>): Call<ResponseDTO>
}

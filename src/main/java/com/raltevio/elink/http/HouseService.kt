/*
 * Declares the Retrofit POST endpoints for listing, adding, updating and deleting houses. Each
 * returns an unexecuted Call parsed into ResponseDTO.
 */
package com.raltevio.elink.http

import com.raltevio.elink.type.House
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface HouseService {

    /**
     * Posts with no body; the house list comes back in the response's result.
     */
    @POST("api/house/query")
    fun queryHouses(): Call<ResponseDTO>

    @POST("api/house/delete")
    fun deleteHouse(@Body houseIdRequestDTO: HouseIdRequestDtos.HouseIdRequestDTO): Call<ResponseDTO>

    @POST("api/house/add")
    fun addHouse(@Body house: House): Call<ResponseDTO>

    @POST("api/house/update")
    fun updateHouse(@Body house: House): Call<ResponseDTO>
}

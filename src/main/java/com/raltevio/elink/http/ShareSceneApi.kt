/*
 * Retrofit endpoints for sharing scenes with other users: request, share, list, cancel and accept.
 */
package com.raltevio.elink.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ShareSceneApi {
    /**
     * Neither this call nor listOtherShares takes a body parameter, so the caller supplies no
     * payload and the server must identify the user some other way.
     */
    @POST("api/sharescene/request")
    fun requestShare(): Call<ResponseDTO>

    @POST("api/sharescene/share")
    fun shareScene(@Body request: ShareSceneRequestDTO): Call<ResponseDTO>

    @POST("api/sharescene/listall")
    fun listShares(@Body request: HouseIdRequestDtos.HouseIdRequestDTO): Call<ResponseDTO>

    @POST("api/sharescene/othershare")
    fun listOtherShares(): Call<ResponseDTO>

    @POST("api/sharescene/cancel")
    fun cancelShare(@Body request: ShareSceneRequestDTO): Call<ResponseDTO>

    @POST("api/sharescene/accept")
    fun acceptShare(@Body request: ShareSceneRequestDTO): Call<ResponseDTO>
}

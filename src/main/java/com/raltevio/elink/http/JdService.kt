/*
 * Declares the Retrofit POST endpoints for getting a token, authorizing with a code, unregistering
 * and fetching user info. Only authorize sends a body.
 */
package com.raltevio.elink.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface JdService {

    @POST("api/jd/token")
    fun getToken(): Call<ResponseDTO>

    @POST("api/jd/access")
    fun authorize(@Body jdAuthCode: JdAuthCode): Call<ResponseDTO>

    @POST("api/jd/unregister")
    fun unregister(): Call<ResponseDTO>

    @POST("api/jd/userinfo")
    fun getUserInfo(): Call<ResponseDTO>
}

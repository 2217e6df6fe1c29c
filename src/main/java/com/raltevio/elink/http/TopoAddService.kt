/*
 * Posts any object as the JSON body to the gateway topology add endpoint.
 */
package com.raltevio.elink.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TopoAddService {

    @POST("api/gateway/topo/add")
    fun addTopo(@Body any: Any): Call<ResponseDTO>
}

/*
 * Fetches the product list and sends version as a header, which Retrofit omits when it is null.
 */
package com.raltevio.elink.http

import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

interface ProductService {

    @POST("api/product/list")
    fun getProductList(@Header("version") version: String?): Call<ResponseDTO>
}

/*
 * Retrofit endpoints for sending feedback: one form-encoded, one multipart with a file upload.
 */
package com.raltevio.elink.http

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

// 反馈
interface FeedbackApi {
    @FormUrlEncoded
    @POST("api/v2/feedback")
    fun sendFeedback(@Field("data") data: Any, @Field("type") type: Int = 3): Call<LeResponseDTO>

    @Multipart
    @POST("api/v1/psfeedback")
    fun sendPsFeedback(@Part("id") id: RequestBody, @Part file: MultipartBody.Part, @Part("type") type: RequestBody): Call<LeResponseDTO>
}

/*
 * Retrofit interface for account and friend calls; each POST returns an unexecuted Call of
 * ResponseDTO.
 */
package com.raltevio.elink.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface UserService {
	@POST("api/account/login")
	fun login(@Header("token") token: String, @Body request: UserRequestDTO = UserRequestDTO()): Call<ResponseDTO>

	@POST("api/account/logout")
	fun logout(@Body request: UserRequestDTO = UserRequestDTO()): Call<ResponseDTO>

	@POST("api/friend/list")
	fun getFriendList(): Call<ResponseDTO>

	@POST("api/account/queryuid")
	fun queryUid(@Body name: Any): Call<ResponseDTO>

	@POST("api/account/queryinfobyuid")
	fun queryInfoByUid(@Body uid: Any): Call<ResponseDTO>
}

/*
 * Retrofit interface for the device-sharing endpoints under api/sharedevice. Each method POSTs and
 * returns an unexecuted Call of ResponseDTO that the caller must run.
 */
package com.raltevio.elink.http

import com.raltevio.elink.http.HouseIdRequestDtos.HouseIdRequestDTO
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface DeviceShareService {
	@POST("api/sharedevice/share")
	fun shareDevice(@Body shareDevBody: Any): Call<ResponseDTO>

	@POST("api/sharedevice/accept")
	fun acceptShare(@Body request: ShareDevRequestDTO): Call<ResponseDTO>

	/**
	 * Sends no body, so only the path, credentials and timestamp feed the signature in ApiClient.
	 */
	@POST("api/sharedevice/request")
	fun requestShare(): Call<ResponseDTO>

	@POST("api/sharedevice/permission")
	fun updateSharePermission(@Body request: ShareDevRequestDTO): Call<ResponseDTO>

	@POST("api/sharedevice/devices")
	fun listSharedDevices(@Body request: HouseIdRequestDTO): Call<ResponseDTO>

	@POST("api/sharedevice/othershare")
	fun listOtherShares(): Call<ResponseDTO>

	@POST("api/sharedevice/cancel")
	fun cancelShare(@Body cancelShareBody: ShareDevRequestDTO): Call<ResponseDTO>

	@POST("api/sharedevice/del")
	fun deleteShare(@Body deleteShareBody: Any): Call<ResponseDTO>
}

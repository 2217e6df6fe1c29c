/*
 * Retrofit interface for family device calls. Each method POSTs a JSON body to a path under the
 * base URL and returns an unexecuted Call wrapping the generic ResponseDTO.
 */
package com.raltevio.elink.http

import com.raltevio.elink.http.HouseIdRequestDtos.HouseIdRequestDTO
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface DeviceService {
	/**
	 * Takes Any, so Gson serializes whatever object is passed and the body type is not checked at
	 * compile time.
	 */
	@POST("api/familydevice/operate")
	fun operateDevice(@Body request: Any): Call<ResponseDTO>

	@POST("api/familydevice/detail")
	fun getDeviceDetail(@Body request: DeviceIdRequestDTO): Call<ResponseDTO>

	@POST("api/familydevice/listdetail")
	fun listDeviceDetail(@Body request: Any): Call<ResponseDTO>

	@POST("api/familydevice/rename")
	fun renameDevice(@Body body: Any): Call<ResponseDTO>

	@POST("api/familydevice/profile")
	fun getDeviceProfile(@Body request: DeviceIdRequestDTO): Call<ResponseDTO>

	@POST("api/familydevice/syncorder")
	fun syncDeviceOrder(@Body body: Any): Call<ResponseDTO>

	@POST("api/familydevice/isbind")
	fun isDeviceBound(@Body request: DeviceIdRequestDTO): Call<ResponseDTO>

	@POST("api/platform/appbind")
	fun bindApp(@Body body: Any): Call<ResponseDTO>

	@POST("api/platform/appunbind")
	fun unbindApp(@Body body: Any): Call<ResponseDTO>
}

/*
 * Retrofit endpoints for room management inside a house: query, add, rename and delete rooms, and
 * add, remove or list the devices in a room. Each call is a POST whose body the converter
 * serialises, and each returns a ResponseDTO.
 */
package com.raltevio.elink.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 房间管理接口
 */
interface FamilyRoomApi {
    /**
     * Relative paths are resolved against the Retrofit base URL, and each Call must be executed or
     * enqueued before any request is sent.
     */
    @POST("api/familyroom/query")
    fun queryRooms(@Body requestDtos:HouseIdRequestDtos.HouseIdRequestDTO):Call<ResponseDTO>
    /**
     * The body is typed Any, so its JSON shape is decided entirely by whatever object the caller
     * passes and by the converter.
     */
    @POST("api/familyroom/add")
    fun addRoom(@Body requestDtos:Any):Call<ResponseDTO>
    @POST("api/familyroom/rename")
    fun renameRoom(@Body requestDtos:RoomInfoDTO):Call<ResponseDTO>
    @POST("api/familyroom/delete")
    fun deleteRoom(@Body requestDtos:RoomInfoDTO):Call<ResponseDTO>
    @POST("api/familyroom/adddevices")
    fun addDevices(@Body requestDtos:DeviceIdListRequestDTO):Call<ResponseDTO>
    @POST("api/familyroom/deldevices")
    fun deleteDevices(@Body requestDtos:DeviceIdListRequestDTO):Call<ResponseDTO>
    @POST("api/familyroom/querydevices")
    fun queryDevices(@Body requestDtos:RoomDtos.RoomIdRespDTO):Call<ResponseDTO>
}

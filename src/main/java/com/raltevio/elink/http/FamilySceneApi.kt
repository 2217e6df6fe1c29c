/*
 * Retrofit endpoints for scenes in a house: look up one scene or list all of them, add, modify,
 * delete or execute a scene, and sync scene order. Single-scene operations identify the scene by
 * house id plus scene id.
 */
package com.raltevio.elink.http

import com.raltevio.elink.type.Scene
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface FamilySceneApi {
    @POST("api/familyscene/query")
    fun queryScene(@Body request: SceneHouseIdAndSceneIdRequestDTO): Call<ResponseDTO>

    /**
     * Takes only a house id and returns every scene in that house, whereas queryScene narrows the
     * lookup to one sceneId.
     */
    @POST("api/familyscene/listall")
    fun listScenes(@Body request: HouseIdRequestDtos.HouseIdRequestDTO): Call<ResponseDTO>

    @POST("api/familyscene/add")
    fun addScene(@Body request: Scene): Call<ResponseDTO>

    /**
     * Takes Any, so the layout of the order payload is set by the caller.
     */
    @POST("api/familyscene/syncorder")
    fun syncSceneOrder(@Body request: Any): Call<ResponseDTO>

    @POST("api/familyscene/delete")
    fun deleteScene(@Body request: SceneHouseIdAndSceneIdRequestDTO): Call<ResponseDTO>

    @POST("api/familyscene/modify")
    fun modifyScene(@Body request: Scene): Call<ResponseDTO>

    @POST("api/familyscene/execute")
    fun executeScene(@Body request: SceneHouseIdAndSceneIdRequestDTO): Call<ResponseDTO>
}

/*
 * Gson request body naming one scene within one house, compared and hashed by both ids.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SceneHouseIdAndSceneIdRequestDTO(
    @Expose
    @SerializedName(value = "houseId")
    val houseId: String,
    @Expose
    @SerializedName(value = "sceneId")
    val sceneId: String
) {
    /**
     * Value equality over both ids lets instances serve as map or set keys consistently with
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SceneHouseIdAndSceneIdRequestDTO) return false
        return houseId == other.houseId && sceneId == other.sceneId
    }

    override fun hashCode(): Int {
        var result = houseId.hashCode()
        result = 31 * result + sceneId.hashCode()
        return result
    }

    override fun toString(): String {
        return "SceneHouseIdAndSceneIdRequestDTO(houseId=$houseId, sceneId=$sceneId)"
    }

}

/*
 * Gson response holder for a single sceneId that may stay unset after parsing.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SceneIdRespDTO {
    /**
     * Reading an unset lateinit property throws UninitializedPropertyAccessException, which is why
     * every member below checks isInitialized first.
     */
    @Expose
    @SerializedName(value = "sceneId")
    lateinit var sceneId: String

    // 反序列化后 sceneId 可能未赋值, 此时按 null 处理
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SceneIdRespDTO) return false
        val id = if (::sceneId.isInitialized) sceneId else null
        val otherId = if (other::sceneId.isInitialized) other.sceneId else null
        return id == otherId
    }

    /**
     * Returning 0 for an unset id keeps hashCode consistent with equals, since two unset instances
     * compare equal.
     */
    override fun hashCode(): Int {
        return if (::sceneId.isInitialized) sceneId.hashCode() else 0
    }

    override fun toString(): String {
        return "SceneIdRespDTO(sceneId=${if (::sceneId.isInitialized) sceneId else null})"
    }

}

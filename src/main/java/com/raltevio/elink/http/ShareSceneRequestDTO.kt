/*
 * Gson request body for sharing a scene with another user.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unlike ShareDevRequestDTO, permission defaults to 0 rather than null, so under default Gson
 * settings a request built without it still sends permission 0 while the other unset fields are
 * left out. target is written as shareUid.
 */
class ShareSceneRequestDTO(
    @Expose
    @SerializedName(value = "shareUid")
    val target: String? = null,
    @Expose
    @SerializedName(value = "sceneId")
    val sceneId: String? = null,
    @Expose
    @SerializedName(value = "permission")
    val permission: Int? = 0,
    @Expose
    @SerializedName(value = "accept")
    val accept: Int? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareSceneRequestDTO) return false
        // Because permission defaults to 0, an instance built without it is not equal to one built
        // with permission = null.
        return target == other.target && sceneId == other.sceneId && permission == other.permission && accept == other.accept
    }

    override fun hashCode(): Int {
        var result = target?.hashCode() ?: 0
        result = 31 * result + (sceneId?.hashCode() ?: 0)
        result = 31 * result + (permission?.hashCode() ?: 0)
        result = 31 * result + (accept?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareSceneRequestDTO(target=$target, sceneId=$sceneId, permission=$permission, accept=$accept)"
    }

}

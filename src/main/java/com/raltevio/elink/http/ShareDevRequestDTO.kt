/*
 * Gson request body for sharing a device with another user, with every field optional.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The Kotlin names differ from the JSON keys: target is written as shareUid and deviceId as
 * elinkId. All four fields default to null, so under default Gson settings a caller can send only
 * the keys a given request needs, for example just elinkId and accept.
 */
class ShareDevRequestDTO(
    @Expose
    @SerializedName(value = "shareUid")
    val target: String? = null,
    @Expose
    @SerializedName(value = "elinkId")
    val deviceId: String? = null,
    @Expose
    @SerializedName(value = "permission")
    val permission: Int? = null,
    @Expose
    @SerializedName(value = "accept")
    val accept: Int? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareDevRequestDTO) return false
        return target == other.target && deviceId == other.deviceId && permission == other.permission && accept == other.accept
    }

    override fun hashCode(): Int {
        // A null first field seeds the hash with 0; each later field is folded in with 31 *
        // result, using 0 for a null.
        var result = target?.hashCode() ?: 0
        result = 31 * result + (deviceId?.hashCode() ?: 0)
        result = 31 * result + (permission?.hashCode() ?: 0)
        result = 31 * result + (accept?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareDevRequestDTO(target=$target, deviceId=$deviceId, permission=$permission, accept=$accept)"
    }

}

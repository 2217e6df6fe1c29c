/*
 * Wraps every reply from these endpoints, holding a status code and an untyped result. On failure,
 * isSuccess turns that result into an ErrorDTO.
 */
package com.raltevio.elink.http

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseDTO(
    @Expose @SerializedName("request") private var request: String,
    @Expose @SerializedName("requestId") private var requestId: String,
    @Expose @SerializedName("result") private var result: Any,
    @Expose @SerializedName("status") private var status: Int,
    var error: ErrorDTO
) : CloudLinkDTO {

    fun gsonOf(): Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    /**
     * Plain Gson is used here, so every field of result is written, not just exposed ones.
     */
    val resultJson: String get() = Gson().toJson(result)

    // On a failed status the result is parsed as the error.
    override val isSuccess: Boolean get() = (status == CloudLinkDTO.Status.SUCCESS.value).also {
        if (!it) {
            val gson =  gsonOf()
            // The error field has no Expose annotation, so response parsing never fills it. Each
            // read of isSuccess on a failed reply parses it again, and a result that serializes to
            // null makes the !! throw.
            error = gson.fromJson(resultJson, ErrorDTO::class.java)!!
        }
    }
}

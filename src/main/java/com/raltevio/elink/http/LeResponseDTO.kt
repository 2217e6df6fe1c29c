/*
 * Models a reply with errno, errmsg and a nested data object carrying an id.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LeResponseDTO(
    @Expose
    @SerializedName("errno")
    private var errno: Int,
    @Expose
    @SerializedName("errmsg")
    private var errmsg: String,
    @Expose
    @SerializedName("data")
    val data: LeResponseData
) {

    inner class LeResponseData {
        @Expose
        @SerializedName("id")
        lateinit var id: String
            /**
             * Only this class can assign id, and reading it before Gson fills it throws.
             */
            private set

    }

}

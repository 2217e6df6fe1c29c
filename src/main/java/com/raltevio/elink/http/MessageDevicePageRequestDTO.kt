/*
 * Builds a request for one page of a device's log messages, with the device id sent under the key
 * elinkId. Page and size travel as strings, and Gson leaves a null start or end time out of the
 * JSON.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MessageDevicePageRequestDTO(
    @Expose @SerializedName("elinkId") private val did: String,
    @Expose @SerializedName("page") private val page:String,
    @Expose @SerializedName("pageSize") private val pageSize: String,
    @Expose @SerializedName("startTime") private val startTime:String? =null,
    @Expose @SerializedName("endTime") private val endTime: String? = null
)

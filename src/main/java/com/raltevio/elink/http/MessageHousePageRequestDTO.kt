/*
 * Builds a request for one page of a house's log messages, with page and size sent as strings.
 * Gson leaves a null start or end time out of the JSON, so the time range is optional.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MessageHousePageRequestDTO(
    @Expose @SerializedName("houseId") private val houseId: String,
    @Expose @SerializedName("page") private val page: String,
    @Expose @SerializedName("pageSize") private val pageSize: String,
    @Expose @SerializedName("startTime") private val startTime: String? = null,
    @Expose @SerializedName("endTime") private val endTime: String? = null
)

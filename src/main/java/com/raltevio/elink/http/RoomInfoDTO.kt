/*
 * Carries a house id with an optional room id and name. Gson leaves null room fields out, so a
 * request may name only the house.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RoomInfoDTO(
    @Expose @SerializedName("houseId") private val houseId: String,
    @Expose @SerializedName("roomId") private val roomId: String? = null,
    @Expose @SerializedName("roomName") private val roomName: String? = null
)

package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Room DTOs used by HTTP API responses. */
class RoomDtos {
    /**
     * Gson fills roomId from the JSON key "roomId" in API responses.
     */
    data class RoomIdRespDTO(
        @Expose @SerializedName("roomId") val roomId: String,
    )
}

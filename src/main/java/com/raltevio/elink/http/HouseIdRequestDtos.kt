/*
 * Holds the request body that sends a single houseId to house endpoints.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HouseIdRequestDtos {

    data class HouseIdRequestDTO(@Expose @SerializedName("houseId") private val houseId: String)

}

/*
 * Holds a reply read from the lowercase houseid key, not camel-case houseId.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HouseIdRespDtos {
   data class HouseIdRespDTO(@Expose @SerializedName("houseid") val houseId: String)
}

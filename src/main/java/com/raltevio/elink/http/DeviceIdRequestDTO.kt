/*
 * Request body carrying one device id serialized under the elinkId key.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceIdRequestDTO(
    @Expose
    @SerializedName("elinkId")
    private val did: String
)

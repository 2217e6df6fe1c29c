/*
 * Request body naming one device by elinkId and the name/value properties to set on it.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceOperateRequestDTO(
	@Expose
	@SerializedName("elinkId")
	private val did: String,
	@Expose
	@SerializedName("propSet")
	private val attrs: List<KeyValuePair>
)

/*
 * Request body carrying a room id and a list of device ids, sent under the deviceList key.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeviceIdListRequestDTO(
	@Expose
	@SerializedName("roomId")
	private val roomId: String,
	@Expose
	@SerializedName("deviceList")
	private val devList: List<String>
)

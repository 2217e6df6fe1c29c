/*
 * Request body for login and logout, defaulting deviceSN to "sn" and terminateType to "android".
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserRequestDTO(
	@Expose
	@SerializedName("deviceSN")
	val sn: String = "sn",
	@Expose
	@SerializedName("terminateType")
	val platformType: String = "android"
)

/*
 * Holds an error code and message read from the JSON keys code and message.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ErrorDTO(
	@Expose
	@SerializedName("code")
	var code: Int,
	@Expose
	@SerializedName("message")
	var message: String
)

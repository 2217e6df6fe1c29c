/*
 * Response data with a family id and a token, read from familyId and token.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserDataRespDTO(
	@Expose
	@SerializedName("familyId")
	var fid: String,
	@Expose
	@SerializedName("token")
	var token: String
)

/*
 * One name/value pair, both strings, used in the propSet list of device operations.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KeyValuePair(
	@Expose
	@SerializedName("name")
	private val name: String,
	@Expose
	@SerializedName("value")
	private val value: String
)

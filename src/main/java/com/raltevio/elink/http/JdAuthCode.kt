/*
 * Carries an authorization code as the JSON body with a single code key.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class JdAuthCode(@Expose @SerializedName("code") private val code: String)

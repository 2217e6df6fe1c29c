/*
 * Holds an access token reply; needLogin is null when the JSON lacks that key.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class JdResposneDTO(
    @Expose @SerializedName("accessToken") val accessToken: String,
    @Expose @SerializedName("needLogin") val needLogin: String? = null
)

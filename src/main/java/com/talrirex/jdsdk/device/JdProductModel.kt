package com.talrirex.jdsdk.device

import com.google.gson.annotations.SerializedName

/**
 * Gson model private to this file, read from the "config_type" JSON key.
 */
private data class JdProductModel(
    @SerializedName("config_type") val config_type: Int,
)

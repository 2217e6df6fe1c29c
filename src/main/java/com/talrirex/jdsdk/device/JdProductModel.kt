package com.talrirex.jdsdk.device

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a product's "config_type" JSON key, read by ConfigTypeCallback.
 */
internal data class JdProductModel(
    @SerializedName("config_type") val config_type: Int,
)

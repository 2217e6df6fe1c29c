/*
 * Gson model tying a main feed id to its list of gateway sub-devices, read from snake_case keys.
 */
package com.talrirex.jdsdk.device

import com.google.gson.annotations.SerializedName
import com.jd.smartcloudmobilesdk.gateway.GatewaySubDevice

data class SubDeviceTypes(
    @SerializedName("main_feed_id") val main_feed_id: String,
    @SerializedName("sub_device_types") val sub_device_types: MutableList<GatewaySubDevice>
)

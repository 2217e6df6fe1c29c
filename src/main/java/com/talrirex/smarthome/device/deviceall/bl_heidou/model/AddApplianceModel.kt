/*
 * Holds an appliance entry's icon, name, title and view type.
 */
package com.talrirex.smarthome.device.deviceall.bl_heidou.model

data class AddApplianceModel(val icon: Int?, val name: String?, val title: String?, val viewType: Int)

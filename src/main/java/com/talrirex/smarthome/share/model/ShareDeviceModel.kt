package com.talrirex.smarthome.share.model

import java.io.Serializable

/**
 * Serializable so a list of these can travel in fragment arguments. device is a handle string
 * passed to Device.fromHandle.
 */
data class ShareDeviceModel (
    var device:String,
    //是否选中
    var isSelected:Boolean):Serializable

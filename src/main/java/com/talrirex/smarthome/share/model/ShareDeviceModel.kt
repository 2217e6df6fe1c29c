package com.talrirex.smarthome.share.model

import com.google.gson.JsonObject
import java.io.Serializable

/**
 * Serializable so a list of these can travel in fragment arguments. device is a handle string
 * passed to Device.fromHandle.
 */
data class ShareDeviceModel (
    var device:String,
    //是否选中
    var isSelected:Boolean):Serializable {
    companion object {
        /** A scene as a handle in the device form the share screens read (elinkId, aliasName, imgUrl), not selected. */
        fun ofScene(sceneId: String, name: String, icon: String): ShareDeviceModel {
            val handle = JsonObject()
            handle.addProperty("elinkId", sceneId)
            handle.addProperty("aliasName", name)
            handle.addProperty("imgUrl", icon)
            return ShareDeviceModel(handle.toString(), false)
        }
    }
}

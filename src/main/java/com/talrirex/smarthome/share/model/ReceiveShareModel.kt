/*
 * Holds the display data for one received share: the icon and name of the device, whether it was
 * received, and a type code. Equality, hashing and toString all use exactly the four constructor
 * values.
 */
package com.talrirex.smarthome.share.model

/**
 * 接收共享数据
 */
class ReceiveShareModel(
    val deviceIcon:Int,
    val deviceName:String,
    val isReceive:Boolean, //是否接收
    val type:Int
) {
    /**
     * Left out of equals and hashCode, so two models that differ only in statusIcon compare equal.
     */
    var statusIcon:Int? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiveShareModel) return false

        if (deviceIcon != other.deviceIcon) return false
        if (deviceName != other.deviceName) return false
        if (isReceive != other.isReceive) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = deviceIcon
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + (if (isReceive) 1 else 0)
        result = 31 * result + type
        return result
    }

    override fun toString(): String {
        return "ReceiveShareModel(deviceIcon=$deviceIcon, deviceName=$deviceName, isReceive=$isReceive, type=$type)"
    }


}

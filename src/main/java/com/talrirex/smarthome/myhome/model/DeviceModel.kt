/*
 * Carries a device's icon resource, name, view type and selection flag across Android Parcel
 * boundaries, with equality and hashing based on the values of all four fields.
 */
package com.talrirex.smarthome.myhome.model

import android.os.Parcel
import android.os.Parcelable

class DeviceModel(
    private val deviceIcon: Int,
    private val deviceName: String,
    private val viewType: Int,
    private val selectState: Boolean
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; a null name string throws at
     * the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(deviceIcon)
        parcel.writeString(deviceName)
        parcel.writeInt(viewType)
        // The Boolean travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        parcel.writeByte(if (selectState) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceModel> {
        override fun createFromParcel(parcel: Parcel): DeviceModel {
            return DeviceModel(parcel)
        }

        override fun newArray(size: Int): Array<DeviceModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "DeviceModel(deviceIcon=$deviceIcon, deviceName=$deviceName, viewType=$viewType, selectState=$selectState)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        return other is DeviceModel
                && this.deviceIcon == other.deviceIcon
                && this.deviceName == other.deviceName
                && this.viewType == other.viewType
                && this.selectState == other.selectState
    }

    override fun hashCode(): Int {
        // Example: icon 2, name hash h, viewType 3 and selected give ((62 + h) * 31 + 3) * 31 + 1;
        // Int overflow wraps silently.
        var result = deviceIcon * 31
        result = (result + deviceName.hashCode()) * 31
        result = (result + viewType) * 31
        result += if (selectState) 1 else 0
        return result
    }
}

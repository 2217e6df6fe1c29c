/*
 * Carries a device's name, id, state and icon value and lets Android pass it through a Parcel,
 * writing and reading the four fields in one fixed order.
 */
package com.talrirex.smarthome.scene.editscene.model

import android.os.Parcel
import android.os.Parcelable

data class DeviceInfo(
    val deviceName: String,
    private val deviceId: String,
    private val deviceState: String,
    private val deviceIcon: Int
) : Parcelable
{
    // Reads the fields in the same order that writeToParcel writes them; if either order changes,
    // the values are read back into the wrong fields.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceName)
        parcel.writeString(deviceId)
        parcel.writeString(deviceState)
        parcel.writeInt(deviceIcon)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Named CREATOR so the Parcelable framework can find it.
    companion object CREATOR : Parcelable.Creator<DeviceInfo>
    {
        override fun createFromParcel(parcel: Parcel): DeviceInfo
        {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?>
        {
            return arrayOfNulls(size)
        }
    }
}

/*
 * A Parcelable value holder for a home: icon resource, name, device and room counts, and address,
 * all fixed at construction and all compared by equals and hashCode.
 */
package com.talrirex.smarthome.myhome.model

import android.os.Parcel
import android.os.Parcelable

class HomeModel(
    private val homeIcon: Int,
    private val homeName: String,
    private val deviceCount: Int,
    private val roomCount: Int,
    private val homeAddress: String
) : Parcelable{

    /**
     * Field order must mirror writeToParcel, with two strings and three ints interleaved; a null
     * string in the parcel throws at the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(homeIcon)
        parcel.writeString(homeName)
        parcel.writeInt(deviceCount)
        parcel.writeInt(roomCount)
        parcel.writeString(homeAddress)
    }

    /**
     * Zero declares no file descriptors among the written fields.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeModel> {
        override fun createFromParcel(parcel: Parcel): HomeModel {
            return HomeModel(parcel)
        }

        override fun newArray(size: Int): Array<HomeModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "HomeModel(homeIcon=$homeIcon, homeName=$homeName, deviceCount=$deviceCount, roomCount=$roomCount, homeAddress=$homeAddress)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        return other is HomeModel
            && this.homeIcon == other.homeIcon
            && this.homeName == other.homeName
            && this.deviceCount == other.deviceCount
            && this.roomCount == other.roomCount
            && this.homeAddress == other.homeAddress
    }

    override fun hashCode(): Int {
        // Example: icon 1, name hash a, 2 devices, 3 rooms and address hash b give (((31 + a) * 31
        // + 2) * 31 + 3) * 31 + b.
        var result = homeIcon * 31
        result = (result + homeName.hashCode()) * 31
        result = (result + deviceCount) * 31
        result = (result + roomCount) * 31
        return result + homeAddress.hashCode()

    }
}

/*
 * A Parcelable room record whose icon index, icon resource and renamable name travel with two
 * extra state fields; only the first three define equality, hashing and the string form.
 */
package com.talrirex.smarthome.myhome.model

import android.os.Parcel
import android.os.Parcelable

class RoomModel(
    private val iconIndex: String,
    private val roomIcon: Int,
    private var roomName: String
) : Parcelable {
    /**
     * These are not constructor parameters, so they keep these defaults unless restored from a
     * parcel.
     */
    private var roomState = 0
    private var selectState = false

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    ) {
        // Runs after the primary constructor's three reads, matching the tail of writeToParcel's
        // order.
        roomState = parcel.readInt()
        selectState = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iconIndex)
        parcel.writeInt(roomIcon)
        parcel.writeString(roomName)
        parcel.writeInt(roomState)
        parcel.writeByte(if (selectState) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getIconIndex(): String{
        return iconIndex
    }
    fun getRoomIcon(): Int{
        return roomIcon
    }
    fun getRoomName(): String{
        return roomName
    }

    /**
     * Changes the name that equals and hashCode use, so a room renamed while inside a hash-based
     * collection may no longer be found there.
     */
    fun modifyRoomName(name:String){
        roomName = name
    }

    companion object CREATOR : Parcelable.Creator<RoomModel> {
        override fun createFromParcel(parcel: Parcel): RoomModel {
            return RoomModel(parcel)
        }

        override fun newArray(size: Int): Array<RoomModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "RoomModel(iconIndex=$iconIndex, roomIcon=$roomIcon, roomName=$roomName)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        return other is RoomModel
            && this.iconIndex == other.iconIndex
            && this.roomIcon == other.roomIcon
            && this.roomName == other.roomName
    }

    override fun hashCode(): Int {
        // Example: icon index hash a, roomIcon 5 and name hash b give (a * 31 + 5) * 31 + b.
        var result = iconIndex.hashCode() * 31
        result = (result + roomIcon) * 31
        return result + roomName.hashCode()
    }


}

/*
 * Holds a room's icon id, name and selection flag as a value type with field-by-field equality,
 * plus a Parcelable form for passing through Intents or Bundles. writeToParcel writes the int, the
 * string and a byte flag in that order, and the Parcel constructor reads them back in the same
 * order, so the two must change together. CREATOR exposes the RoomModelCreator that Android looks
 * up by that field name.
 */
package com.talrirex.smarthome.nearby.model

import android.os.Parcel
import android.os.Parcelable

class RoomModel(private val roomIcon: Int, private val roomName: String, private val isSelected: Boolean) : Parcelable {
    /**
     * Any nonzero byte reads as selected, and !! throws if the string slot held null.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!, parcel.readByte() != 0.toByte())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoomModel) return false
        return roomIcon == other.roomIcon && roomName == other.roomName && isSelected == other.isSelected
    }

    override fun hashCode(): Int {
        var result = roomIcon
        result = 31 * result + roomName.hashCode()
        // Example: icon 5, a name hashing to h, selected gives (31 * 5 + h) * 31 + 1, matching
        // equals, which uses the same three fields.
        result = 31 * result + if (isSelected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "RoomModel(roomIcon=$roomIcon, roomName=$roomName, isSelected=$isSelected)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(roomIcon)
        parcel.writeString(roomName)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    class RoomModelCreator : Parcelable.Creator<RoomModel> {
        override fun createFromParcel(parcel: Parcel): RoomModel {
            return createRoom(parcel)
        }

        override fun newArray(size: Int): Array<RoomModel?> {
            return newRoomArray(size)
        }

        fun createRoom(parcel: Parcel): RoomModel {
            return RoomModel(parcel)
        }

        fun newRoomArray(size: Int): Array<RoomModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: RoomModelCreator = RoomModelCreator()
    }
}

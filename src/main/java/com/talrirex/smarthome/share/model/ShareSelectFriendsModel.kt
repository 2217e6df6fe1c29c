/*
 * Carries a selectable friend row (an icon, a title, an optional userId and a view type) and makes
 * it Parcelable, so it can travel in a Bundle, for example as the "data" argument read by the
 * share setting screen.
 */
package com.talrirex.smarthome.share.model

import android.os.Parcel
import android.os.Parcelable

class ShareSelectFriendsModel(val icon:Any?, val title:String, val userId:String?,val viewType:Int):Parcelable {

    /**
     * Fields are read in the same order writeToParcel writes them. The icon is cast back with as?
     * Int, so only an Int icon comes through a round trip; any other value returns as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue accepts any supported type, and the matching read uses the Int class loader.
        parcel.writeValue(icon)
        parcel.writeString(title)
        parcel.writeString(userId)
        parcel.writeInt(viewType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareSelectFriendsModel> {
        override fun createFromParcel(parcel: Parcel): ShareSelectFriendsModel {
            return ShareSelectFriendsModel(parcel)
        }

        override fun newArray(size: Int): Array<ShareSelectFriendsModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareSelectFriendsModel) return false

        if (icon != other.icon) return false
        if (title != other.title) return false
        if (userId != other.userId) return false
        if (viewType != other.viewType) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null value gives 0, so a null icon or userId still hashes without
        // throwing.
        var result = icon.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + viewType
        return result
    }

    override fun toString(): String {
        return "ShareSelectFriendsModel(icon=$icon, title=$title, userId=$userId, viewType=$viewType)"
    }


}

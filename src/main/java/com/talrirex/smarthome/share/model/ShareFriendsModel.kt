/*
 * Describes a friend entry in the sharing list with a name, an image, a timestamp and a waiting or
 * received state, and compares entries by all four fields.
 */
package com.talrirex.smarthome.share.model

import android.support.annotation.DrawableRes

class ShareFriendsModel{
    /**
     * friendName and state must be set before toString, equals or hashCode run; otherwise reading
     * them throws UninitializedPropertyAccessException.
     */
    lateinit var friendName:String
    @DrawableRes var friendImg :Int = 0
    /**
     * Defaults to the creation time, so two entries that are otherwise alike but were built in
     * different milliseconds are unequal.
     */
    var timestamp:Long = System.currentTimeMillis()
    lateinit var state:STATE
    enum class STATE{
        WAITING, RECEIVE_SHARE
    }

    override fun toString(): String {
        return "ShareFriendsModel(friendImg=$friendImg, friendName=$friendName, timpstamp=$timestamp, state=$state)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareFriendsModel) return false

        if (friendImg != other.friendImg) return false
        if (friendName != other.friendName) return false
        if (timestamp != other.timestamp) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        var result = friendImg
        result = 31 * result + friendName.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }


}

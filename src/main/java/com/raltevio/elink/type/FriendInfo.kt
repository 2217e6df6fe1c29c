/*
 * Gson data class describing a friend and how many devices and scenes are shared with them, and it
 * derives a single icon from the stored picture list.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.raltevio.elink.utils.AsyncUtils

data class FriendInfo(

        @SerializedName("friendUid")
        @Expose
        var friendUid: String,

        @SerializedName("nickName")
        @Expose
        var nickName: String,

        @SerializedName("picture")
        @Expose
        private var picture: String?,

        @SerializedName("shareDeviceCount")
        @Expose
        var shareDeviceCount: Int,

        @SerializedName("shareSceneCount")
        @Expose
        var shareSceneCount: Int
){

    // First entry of the comma-separated picture list
    val icon: String
        get() = AsyncUtils.runSafely("") { picture!!.split(',')[0] }

    /**
     * Replaces the generated toString, printing icon instead of the raw picture list.
     */
    override fun toString(): String {
        return "FriendInfo(uid='$friendUid', nickName='$nickName', icon='$icon', sharedDeviceCount=$shareDeviceCount, sharedSceneCount=$shareSceneCount)"
    }


}

/*
 * Gson data class for a linked account's avatar, uid and nickname, whose toString relabels avatar
 * as icon and userNick as nickName.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class JdAccountInfo(
        @SerializedName("avatar")
        @Expose
        var avatar: String,//头像

        @SerializedName("uid")
        @Expose
        var uid: String,//用户id

        @SerializedName("user_nick")
        @Expose
        var userNick: String//用户昵称
) {

    override fun toString(): String {
        return "JdAccountInfo(icon=$avatar, uid=$uid, nickName=$userNick)"
    }

}

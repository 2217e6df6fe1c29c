/*
 * Declares the account-level contract: signing in with a token, logging out, loading the friend
 * list and looking up users by phone number or uid, each reporting back through a callback.
 */
package com.raltevio.elink

import com.raltevio.elink.type.LeAccountInfo
import com.raltevio.elink.type.FriendInfo

/**
 * Lookups use Callback2 with an in-projected type, so a callback accepting a supertype of the
 * result also fits.
 */
interface HouseController {

    /**
     * 设置令牌（登录）。以 "elink:" 开头的令牌直接使用，否则向服务器换取会话令牌
     */
    fun setToken(token: String, callback: TokenCallback)

    /**
     * 退出登录
     */
    fun userLogout(callback: RoomRequest)

    /**
     * 加载好友列表
     */
    fun getFriends(callback: Callback2<in List<FriendInfo>>)

    /**
     * 根据手机号查询用户 uid
     */
    fun findUserUid(phone: String, callback: Callback2<in String>)

    /**
     * 根据 uid 查询用户信息
     */
    fun findUserInfo(uid: String, callback: Callback2<in LeAccountInfo>)
}

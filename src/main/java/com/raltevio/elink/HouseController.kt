package com.raltevio.elink

import com.raltevio.elink.type.AccountInfo
import com.raltevio.elink.type.FriendInfo

/**
 * Callbacks are declared contravariant with in, so a callback accepting a supertype, such as
 * Callback2<Any>, also fits.
 */
interface HouseController {

    /**
     * 加载房间总数据
     */
    fun loadHouses(callback: Callback2<in List<FriendInfo>>)

    /**
     * 处理房间服务
     */
    fun handleRequest(request: RoomRequest)

    /**
     * 加载房间的名字
     */
    fun loadHouseName(houseId: String, callback: Callback2<in String>)

    /**
     * 申请房间所有权
     */
    fun applyHouse(houseId: String, tokenCallback: TokenCallback)

    /**
     * 获取房间详细信息
     */
    fun loadHouseDetail(houseId: String, callback: Callback2<in AccountInfo>)
}

/*
 * Declares callback-based operations on shared devices: listing, deleting, renaming, moving
 * between houses, changing share permissions, and sharing with or accepting shares from other
 * users. Results arrive asynchronously, through Callback2 when a call yields data and through
 * RoomRequest when it only reports an outcome.
 */
package com.raltevio.elink.manager

import com.raltevio.elink.Callback2
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.DeviceInfo2
import com.raltevio.elink.type.HouseInfo
import com.raltevio.elink.type.SharedPermission
import com.raltevio.elink.utils.CustomOkOrFailList

interface SharedDeviceApi {
    /**
     * Callback2 is declared with an in-projection, so a callback that accepts a supertype of the
     * list is also accepted.
     */
    fun getDeviceList(callback: Callback2<in List<DeviceInfo2>>)
    fun getSubDeviceList(deviceId: String, callback: Callback2<in List<HouseInfo>>)
    fun deleteDevice(deviceId: String, request: RoomRequest)
    fun renameDevice(deviceId: String, name: String, request: RoomRequest)
    fun shareDevice(deviceId: String, userIds: List<String>, permission: SharedPermission, callback: Callback2<in CustomOkOrFailList<String>>)
    fun changeDeviceRoom(deviceId: String, houseId: String, request: RoomRequest)
    fun updateSharePermission(target: String, deviceId: String, sharedPermission: SharedPermission, callback: RoomRequest)
    fun listOtherShares(callback: Callback2<in List<DeviceInfo2>>)
    fun acceptShare(deviceId: String, callback: RoomRequest)
}

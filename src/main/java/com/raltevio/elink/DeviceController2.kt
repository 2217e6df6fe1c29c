/*
 * Defines the device-control contract: sending commands to a room or to one device, requesting
 * device state, listening for room state, renaming a device and changing which devices belong to a
 * room. Every operation reports its result asynchronously through the callback it is given rather
 * than by return value.
 */
package com.raltevio.elink

import com.raltevio.elink.type.Room

/**
 * Commands are addressed by a Room, and for a single device also by elinkId, while rename and room
 * membership use deviceId values.
 */
interface DeviceController2 {
    /**
     * 发送数据给房间, 如果不在房间设备无法接受指令
     */
    fun sendCommand(room: Room, cmd: MessageCallback)

    /**
     * 发送数据给制定设备
     */
    fun sendCommandTo(elinkId: String, room: Room, cmd: MessageCallback)

    /**
     * 请求设备状态,以回调形式告诉设备状态
     */
    fun notifyDevice(elinkId: String, callback: InfoListCallback)

    /**
     * 监听房间状态
     */
    fun subscribe(infoListener: InfoListener)

    /*
     * 修改设备名称
     */
    fun renameDevice(deviceId: String, newName: String, callback: MessageCallback)

    /**
     * 将设备绑定到房间
     */
    fun addDevicesToRoom(roomId: String, deviceIds: List<String>, callback: MessageCallback)

    /**
     * 将设备从房间中移除
     */
    fun removeDevicesFromRoom(roomId:String, deviceIds: List<String>, callback: MessageCallback)
}

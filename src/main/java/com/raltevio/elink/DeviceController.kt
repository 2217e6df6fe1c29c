package com.raltevio.elink

import com.raltevio.elink.type.Device

/**
 * 设备控制器接口
 */
interface DeviceController {
    /**
     * 调度设备事件
     */
    fun dispatchEvent(event: Device)
    /**
     * 调度消息
     */
    fun dispatchMessage(payload: String)
    /**
     * 调度带值的消息
     */
    fun dispatchMessageWithValue(type: String, payload: String)
    /**
     * 调度带参数的消息
     */
    fun dispatchMessageWithParams(type: String, params: Map<String, String>)
    /**
     * 调度带标志的消息
     */
    fun dispatchFlag(key: String, value: Boolean)
}

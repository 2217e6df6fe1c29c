package com.talrirex.smarthome.manager.event

/**
 * @param errorcode 错误码
 */
data class DeviceListChangeEvent(val errorcode: Int = 0)

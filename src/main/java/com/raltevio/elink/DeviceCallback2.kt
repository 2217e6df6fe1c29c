package com.raltevio.elink

import com.raltevio.elink.type.DeviceAlarmMessage

/**
 * 设备信息更新回调接口
 */
fun interface DeviceCallback2 {
    /**
     * 当设备信息更新时调用
     *
     * @param data 设备告警信息
     */
    fun onResult(data: DeviceAlarmMessage)
}

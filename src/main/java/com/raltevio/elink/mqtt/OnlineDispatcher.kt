/*
 * Reports a device's online flag to the controller; the flag is true only when the status map's
 * "online" value is exactly "1".
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.utils.runWithValue

/**
 * 挂接上应用层的执行环境,把设备在线状态通知给该监听器。
 *
 */
internal object OnlineDispatcher : (DeviceController, MqttClientManager.DeviceStatusMsg) -> Unit {

    override fun invoke(
        instance: DeviceController,
        online: MqttClientManager.DeviceStatusMsg
    ) {
        instance.runWithValue {
            it.dispatchFlag(online.deviceId, online.deviceStatus["online"] == "1")
        }
    }
}

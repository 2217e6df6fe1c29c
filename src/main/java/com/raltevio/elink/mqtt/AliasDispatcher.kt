/*
 * Forwards an alias message to a device controller, passing the message's device id and alias name
 * to dispatchMessageWithValue inside runWithValue.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.utils.runWithValue

/**
 * 挂接上应用层的执行环境,把设备别名通知给该监听器。
 *
 */
internal object AliasDispatcher : (DeviceController, MqttClientManager.DeviceAliasMsg) -> Unit {

    override fun invoke(
        instance: DeviceController,
        aliasMsg: MqttClientManager.DeviceAliasMsg
    ) {
        instance.runWithValue {
            it.dispatchMessageWithValue(aliasMsg.deviceId, aliasMsg.aliasName)
        }
    }
}

/*
 * Forwards a device event message to a DeviceController as an event-to-value map.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.utils.runWithValue

/**
 * 消息映射分发到设备控制器
 */
internal class MappingDispatch(
    private val body: MqttClientManager.DeviceEventMsg
) : (DeviceController) -> Unit {
    
    /**
     * 执行分发逻辑
     */
    private fun dispatchMapping(it: DeviceController) {
        // toMap keeps the last pair for a repeated event, so [(a,1),(a,2)] becomes {a=2}.
        it.dispatchMessageWithParams(body.deviceId, body.data.map { it.event to it.value }.toMap())
    }
    
    override fun invoke(it: DeviceController) {
        it.runWithValue { dispatchMapping(it) }
    }
}

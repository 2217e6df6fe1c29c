package com.raltevio.elink.mqtt

import com.google.gson.Gson

import com.raltevio.elink.DeviceController

/**
 * 状态消息分发（带value）到设备监听器
 */
internal class StatusValueDispatch(
    private val status: MqttClientManager.DeviceStatusMsg
) : (DeviceController) -> Unit {
    
    /**
     * 执行分发逻辑
     */
    private fun applyPair(it: DeviceController) {
        // The raw deviceStatus is forwarded as one value rather than a params map.
        it.dispatchMessageWithValue(status.deviceId, Gson().toJson(status.deviceStatus))
    }
    
    override fun invoke(it: DeviceController) {
        applyPair(it)
    }
}

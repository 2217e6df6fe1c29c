package com.raltevio.elink.mqtt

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
        // The raw deviceStatus is forwarded whole, unfiltered by main status.
        it.dispatchMessageWithParams(status.deviceId, status.deviceStatus)
    }
    
    override fun invoke(it: DeviceController) {
        applyPair(it)
    }
}

/*
 * Sends a prepared params map for a device status message to a DeviceController, keyed by the
 * message's deviceId.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.DeviceFilter

/**
 * 状态消息分发（带params）到设备控制器
 */
internal class StatusParamsDispatch(
    private val params: Map<String, String>,
    private val filter: DeviceFilter,
    private val status: MqttClientManager.DeviceStatusMsg,
    private val controller: DeviceController
) : (DeviceController) -> Unit {
    
    /**
     * 执行分发逻辑
     */
    private fun applyEntries(it: DeviceController) {
        it.dispatchMessageWithParams(status.deviceId, params)
    }
    
    override fun invoke(it: DeviceController) {
        // invoke calls applyEntries directly, with no runWithValue wrapper, and the map is handed
        // over as supplied.
        applyEntries(it)
    }
}

/*
 * Forwards the elinkId of a shared-device deletion message to a DeviceController's
 * dispatchMessage, with the call wrapped in runWithValue.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.utils.runWithValue

/**
 * 共享删除事件分发到设备控制器
 */
internal class SharedDeleteDispatch(
    private val body: MqttClientManager.DeviceSharedDeleteMsg
) : (DeviceController) -> Unit {
    
    /**
     * 执行分发逻辑，设备ID为空时不分发
     */
    private fun dispatchValue(it: DeviceController) {
        // The id is passed on its own, with no parameter map.
        body.elinkId?.let { id -> it.dispatchMessage(id) }
    }
    
    override fun invoke(it: DeviceController) {
        it.runWithValue { dispatchValue(it) }
    }
}

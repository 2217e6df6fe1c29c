/*
 * Hands a device's id to a controller's dispatchMessage inside the block run by
 * AsyncUtils.runBlock; deviceId is the only Device field used.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.type.Device
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.runWithValue

/**
 * 挂接上应用层的执行环境,把设备 id 分发给该监听器。
 *
 */
internal object DeviceEventDispatcher : (DeviceController, Device) -> Unit {

    override fun invoke(
        instance: DeviceController,
        device: Device
    ) {
        AsyncUtils.runBlock {
            instance.runWithValue { it.dispatchMessage(device.deviceId) }
        }
    }
}

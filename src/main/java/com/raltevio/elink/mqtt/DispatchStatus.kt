/*
 * Routes a device status message to the controller. If a listener registered for this controller
 * watches the message's device, the status is cut down to that listener's main-status keys;
 * otherwise the raw message goes to StatusValueDispatch.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.impl.CallbackRegistry
import com.raltevio.elink.utils.runWithValue

/**
 * 直接从 MQTT 主题更新设备的主状态,然后挂接上应用层的执行环境,以通知该监听器。
 *
 */
internal object DispatchStatus : (DeviceController, MqttClientManager.DeviceStatusMsg) -> Unit {

    override fun invoke(
        instance: DeviceController,
        statusMess: MqttClientManager.DeviceStatusMsg
    ) {
        // An empty listener list counts as none, and only the first listener whose did matches is
        // used.
        val filters = CallbackRegistry.deviceListeners[instance]
            ?.takeIf { it.isNotEmpty() }
        val messageFilter = filters?.firstOrNull { it.did == statusMess.deviceId }
        if (messageFilter != null) {
            val status = statusMess.deviceStatus
            // For example, mainStatus [power, mode] and status {power=1, temp=20} give {power=1}
            // here and {power=1, mode=""} after padding.
            val realStatus = status.filter { (k) -> messageFilter.mainStatus.contains(k) }
            // 主状态中缺失的键用空字符串补齐
            val deviceStatus = messageFilter.mainStatus
                .map { it to realStatus[it].orEmpty() }
                .toMap()
            instance.runWithValue { StatusParamsDispatch(deviceStatus, messageFilter, statusMess, it)(it) }
        } else {
            instance.runWithValue { StatusValueDispatch(statusMess)(it) }
        }
    }
}

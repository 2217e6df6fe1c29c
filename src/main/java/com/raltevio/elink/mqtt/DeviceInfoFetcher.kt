/*
 * Resolves an elinkId from an MQTT message into full device info through DeviceServiceImpl, then
 * passes that device to the controller's dispatchEvent.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.impl.DeviceServiceImpl
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.runWithValue

/**
 * 查询设备信息,然后挂接上应用层的执行环境,以通知该监听器。
 *
 */
internal object DeviceInfoFetcher : (DeviceController, MqttClientManager.ELinkIdMsg) -> Unit {

    /**
     * 从 mqtt 中收到 elinkId 后,查询设备的信息。
     */
    override fun invoke(
        instance: DeviceController,
        body: MqttClientManager.ELinkIdMsg
    ) {
        // Any Exception from the fetch or the dispatch is caught and printed, so no event is sent
        // for that message.
        AsyncUtils.launchDefault {
            try {
                val device = DeviceServiceImpl.fetchDeviceInfo(body.elinkId)
                instance.runWithValue { it.dispatchEvent(device) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Turns a firmware version message into a DeviceUpgradeInfo for an EventCallback, going through
 * runWithValue before onEvent is called.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.manager.EventCallback
import com.raltevio.elink.type.DeviceUpgradeInfo
import com.raltevio.elink.utils.runWithValue

/**
 * 固件升级事件分发
 */
internal class FirmwareDispatch(
    private val body: MqttClientManager.FirmwareVersionMsg
) : (EventCallback) -> Unit {
    
    /**
     * 执行分发逻辑：根据消息构建升级信息并回调
     */
    private fun dispatchRequest(callback: EventCallback) {
        callback.onEvent(
            DeviceUpgradeInfo(body.elinkId).apply {
                // statusText takes the message's requestId while the device id comes from elinkId,
                // and both version texts are taken from params as they are.
                statusText = body.requestId
                // Both versions come from params, each with an empty second VersionMessage argument.
                current = VersionMessage(body.params.currentVersion, "")
                latest = VersionMessage(body.params.newVersion, "")
            }
        )
    }
    
    override fun invoke(callback: EventCallback) {
        callback.runWithValue { dispatchRequest(it) }
    }
}

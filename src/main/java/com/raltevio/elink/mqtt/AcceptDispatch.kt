/*
 * Handles a device-share status message for one DeviceController: invoke goes through
 * runWithValue, then the work is launched with AsyncUtils.launchDefault, and only an accepted
 * status leads to a device-info fetch whose result reaches dispatchEvent.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.DeviceController
import com.raltevio.elink.impl.DeviceServiceImpl
import com.raltevio.elink.type.SharedRequestStatus
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.runWithValue

/**
 * 共享接受事件分发到设备控制器
 */
internal class AcceptDispatch(
    private val body: MqttClientManager.DeviceShareStatusMsg
) : (DeviceController) -> Unit {
    
    /**
     * 执行分发逻辑：共享被接受时异步获取设备信息并回调给监听器，异常被忽略
     */
    private fun dispatchAccept(listener: DeviceController) {
        AsyncUtils.launchDefault {
            runCatching {
                // A non-String elinkId, such as null, makes require throw; runCatching discards
                // that, so nothing is fetched or dispatched.
                require(body.elinkId is String)
                if (body.requestStatus == SharedRequestStatus.SHARED_STATUS_ACCEPTED) {
                    val deviceInfo = DeviceServiceImpl.fetchDeviceInfo(body.elinkId)
                    listener.runWithValue {
                        it.dispatchEvent(deviceInfo)
                    }
                }
            }
        }
    }
    
    override fun invoke(listener: DeviceController) {
        listener.runWithValue { dispatchAccept(listener) }
    }
}

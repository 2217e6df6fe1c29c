/*
 * Holds a device's alarm text and calls DeviceServiceImpl.bindDeviceWithName with name
 * "AlarmStatus" and value "0", reporting the outcome to the request through AlarmStatusCallback.
 */
package com.raltevio.elink.type

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.impl.DeviceServiceImpl

class DeviceAlarmMessage(val deviceId: String, var message: String) {
    fun registerAlarmListener(request: RoomRequest?) {
        DeviceServiceImpl.bindDeviceWithName(deviceId, "AlarmStatus", "0", AlarmStatusCallback(request))
    }

    override fun toString(): String {
        return "DeviceAlarmMessage(deviceId='$deviceId', message='$message')"
    }
}

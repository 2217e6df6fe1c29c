/*
 * Mutable holder of a device-sharing event's type and error code, printable via toString.
 */
package com.talrirex.smarthome.manager.event

class ShareDeviceEvent {

    var type: Int = 0
    var errorCode: Int = 0

    override fun toString(): String {
        return "ShareDeviceEvent(type=$type, errorCode=$errorCode)"
    }

    companion object
}

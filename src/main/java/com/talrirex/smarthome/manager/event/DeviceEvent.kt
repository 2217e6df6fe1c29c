/*
 * Mutable holder of a device's event type, optional name and integer status.
 */
package com.talrirex.smarthome.manager.event

class DeviceEvent {

    var type: Int = 0
    var name: String? = null
    var status: Int = 0

    companion object
}

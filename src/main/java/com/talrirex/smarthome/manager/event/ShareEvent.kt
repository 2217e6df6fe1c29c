/*
 * Mutable holder of a share event's type, house, device and user ids, and error code.
 */
package com.talrirex.smarthome.manager.event

class ShareEvent {

    var type: Int = 0
    var houseId: String? = null
    var deviceId: String? = null
    var userId: String? = null
    var errorCode: Int = 0

    companion object
}

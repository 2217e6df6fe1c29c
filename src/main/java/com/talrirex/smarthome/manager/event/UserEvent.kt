/*
 * Mutable holder of a user event's type, error code and optional uuid, with toString listing all
 * three.
 */
package com.talrirex.smarthome.manager.event

class UserEvent {

    var type: Int = 0
    var errorCode: Int = 0
    var uuid: String? = null

    override fun toString(): String {
        return "UserEvent(type=$type, errorCode=$errorCode, uuid=$uuid)"
    }

    companion object
}

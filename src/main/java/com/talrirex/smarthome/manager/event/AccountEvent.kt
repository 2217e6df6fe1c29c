/*
 * Mutable holder of an account event's type and error code, printable via toString.
 */
package com.talrirex.smarthome.manager.event

class AccountEvent {

    var type: Int = 0
    var errorCode: Int = 0

    override fun toString(): String {
        return "AccountEvent(type=$type, errorCode=$errorCode)"
    }

    companion object
}

/*
 * When invoked, hands the whole Room to the given listener's onInfoRemoved callback.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.InfoListener
import com.raltevio.elink.type.Room

class PayloadFlagNotifier(private val body: Room) : (InfoListener) -> Unit {
    override operator fun invoke(listeners: InfoListener) {
        listeners.onInfoRemoved(body)
    }
}

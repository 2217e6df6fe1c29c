package com.raltevio.elink.mqtt

import com.raltevio.elink.PayloadListener
import com.raltevio.elink.type.Room

/**
 * Delivers a room to a listener as removed info.
 */
class PayloadFlagNotifier(private val body: Room) : (PayloadListener) -> Unit {
    override operator fun invoke(listeners: PayloadListener) {
        listeners.onInfoRemoved(body)
    }
}

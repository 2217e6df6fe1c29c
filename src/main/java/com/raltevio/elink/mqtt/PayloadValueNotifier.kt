package com.raltevio.elink.mqtt

import com.raltevio.elink.PayloadListener
import com.raltevio.elink.type.Room

/**
 * Reports only the room's value, not the room, as an info error.
 */
class PayloadValueNotifier(private val body: Room) : (PayloadListener) -> Unit {
    override operator fun invoke(listeners: PayloadListener) {
        listeners.onInfoError(body.value)
    }
}

package com.raltevio.elink.mqtt

import com.raltevio.elink.PayloadListener
import com.raltevio.elink.type.Room

/**
 * Delivers a room to a listener as newly added info.
 */
class PayloadNotifier(private val body: Room) : (PayloadListener) -> Unit {
    override operator fun invoke(listeners: PayloadListener) {
        listeners.onInfoAdded(body)
    }
}

package com.raltevio.elink.mqtt

import com.raltevio.elink.InfoListener
import com.raltevio.elink.type.Room

/**
 * Reports only the room id, not the room, as an info error.
 */
class PayloadValueNotifier(private val body: Room) : (InfoListener) -> Unit {
    override operator fun invoke(listeners: InfoListener) {
        listeners.onInfoError(body.roomId)
    }
}

package com.raltevio.elink.mqtt

import com.raltevio.elink.PayloadListener
import com.raltevio.elink.type.Room
import com.raltevio.elink.utils.runWithValue

/**
 * Wraps the room in a PayloadNotifier and hands it to runWithValue on the listener.
 */
class PayloadForwarder : (PayloadListener, Room) -> Unit {
    override operator fun invoke(listener: PayloadListener, item: Room) =
        listener.runWithValue(PayloadNotifier(item))
}

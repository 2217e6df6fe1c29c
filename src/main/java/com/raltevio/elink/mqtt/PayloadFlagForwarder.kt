package com.raltevio.elink.mqtt

import com.raltevio.elink.PayloadListener
import com.raltevio.elink.type.Room
import com.raltevio.elink.utils.runWithValue

/**
 * Wraps the room in a PayloadFlagNotifier and hands it to runWithValue on the listener.
 */
class PayloadFlagForwarder : (PayloadListener, Room) -> Unit {
    override operator fun invoke(listener: PayloadListener, item: Room) =
        listener.runWithValue(PayloadFlagNotifier(item))
}

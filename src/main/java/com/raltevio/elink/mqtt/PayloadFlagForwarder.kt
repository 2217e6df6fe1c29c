/*
 * Wraps a Room in a PayloadFlagNotifier and passes that to the listener's runWithValue extension,
 * leading to onInfoRemoved.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.InfoListener
import com.raltevio.elink.type.Room
import com.raltevio.elink.utils.runWithValue

class PayloadFlagForwarder : (InfoListener, Room) -> Unit {
    override operator fun invoke(listener: InfoListener, item: Room) =
        listener.runWithValue(PayloadFlagNotifier(item))
}

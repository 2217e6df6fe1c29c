/*
 * Tells an item listener that a house was removed, by calling onItemRemoved inside runWithValue.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.ItemListener
import com.raltevio.elink.type.House
import com.raltevio.elink.utils.runWithValue

internal object HouseRemovedDispatcher : (ItemListener, House) -> Unit {
    override fun invoke(
        instance: ItemListener,
        house: House
    ) {
        instance.runWithValue { it.onItemRemoved(house) }
    }
}

/*
 * Tells an item listener that a house was added, by calling onItemAdded inside runWithValue.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.ItemListener
import com.raltevio.elink.type.House
import com.raltevio.elink.utils.runWithValue

internal object HouseAddedDispatcher : (ItemListener, House) -> Unit {
    override fun invoke(
        instance: ItemListener,
        house: House
    ) {
        instance.runWithValue { it.onItemAdded(house) }
    }
}

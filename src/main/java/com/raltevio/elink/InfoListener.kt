/*
 * Receives room events: single rooms added or removed, per-house lists of room IDs updated or
 * removed, and error text.
 */
package com.raltevio.elink

import com.raltevio.elink.type.Room

interface InfoListener {
    fun onInfoAdded(info: Room)
    fun onInfoRemoved(info: Room)
    fun onInfoListUpdated(houseId: String, infoIds: List<String>)
    fun onInfoListRemoved(houseId: String, infoIds: List<String>)
    fun onInfoError(errorMsg: String)
}

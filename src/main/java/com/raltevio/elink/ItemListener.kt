/*
 * Receives house add and remove events, plus errors as message strings.
 */
package com.raltevio.elink

import com.raltevio.elink.type.House

interface ItemListener {
    fun onItemAdded(item: House)
    fun onItemRemoved(item: House)
    fun onItemError(errorMsg: String)
}

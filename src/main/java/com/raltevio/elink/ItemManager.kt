/*
 * Declares house operations: listing every house, registering a change listener, and querying or
 * updating one house with a String result.
 */
package com.raltevio.elink

import com.raltevio.elink.type.House

interface ItemManager {
    /**
     * 查询条目
     */
    fun queryItems(callback: ItemListCallback)

    /**
     * 注册条目监听
     */
    fun registerItemListener(listener: ItemListener)

    fun queryItem(item: House, callback: IdCallback)

    /**
     * 根据ID查询条目
     */
    fun queryItemById(itemId: String, callback: IdCallback)

    fun updateItem(item: House, callback: IdCallback)
}

/*
 * Callback2 that delivers the list of House objects from queryItems.
 */
package com.raltevio.elink

import com.raltevio.elink.type.House

interface ItemListCallback : Callback2<List<House>>

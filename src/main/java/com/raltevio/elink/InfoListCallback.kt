/*
 * Callback2 that delivers a list of Room objects on success.
 */
package com.raltevio.elink

import com.raltevio.elink.type.Room

interface InfoListCallback : Callback2<List<Room>>

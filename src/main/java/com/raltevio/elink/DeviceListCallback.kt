/*
 * Callback2 specialised to deliver a list of Device objects.
 */
package com.raltevio.elink

import com.raltevio.elink.type.Device

interface DeviceListCallback : Callback2<List<Device>>

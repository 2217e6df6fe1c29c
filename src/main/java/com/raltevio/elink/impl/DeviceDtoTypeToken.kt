/*
 * Gson type token that carries the Device type, for parsing a single device.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.type.Device

internal class DeviceDtoTypeToken : TypeToken<Device>()

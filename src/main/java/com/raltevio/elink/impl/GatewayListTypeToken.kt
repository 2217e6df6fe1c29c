/*
 * Gson type token with type argument Any; Gson yields generic maps, lists or primitives.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken

internal class GatewayListTypeToken : TypeToken<Any>()

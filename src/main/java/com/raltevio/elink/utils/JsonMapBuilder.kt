/*
 * Chains put calls into a map, then converts it to a Gson JSON tree. A repeated key keeps the last
 * value.
 */
package com.raltevio.elink.utils

import com.google.gson.Gson

class JsonMapBuilder {
    private val map = mutableMapOf<String, Any>()

    fun put(key: String, value: Any): JsonMapBuilder {
        map[key] = value
        return this
    }

    fun toJsonTree(): Any {
        return Gson().toJsonTree(map)
    }
}

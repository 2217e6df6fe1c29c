package com.raltevio.elink.type

import com.raltevio.elink.type.Device.StatusProfile

class CustomTag( private var tags: Map<String, StatusProfile> = mapOf( ) ) {

    /**
     * Lookup goes through Device.toDisplayPair. With the default empty map, no profiles are
     * available.
     */
    fun createTag(key: String, value: String): Pair<String, String> {

        return Device.toDisplayPair( tags, key, value )
    }

    override fun toString(): String {
        return "CustomTag(tags=$tags)"
    }
}

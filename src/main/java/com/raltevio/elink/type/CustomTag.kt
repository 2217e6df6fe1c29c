package com.raltevio.elink.type

import com.raltevio.elink.type.Profile.Companion.resolveTag
import com.raltevio.elink.type.Profile.StatusProfile

class CustomTag( private var tags: Map<String, StatusProfile> = mapOf( ) ) {

    /**
     * Lookup goes through Profile's resolveTag. With the default empty map, no profiles are
     * available.
     */
    fun createTag(key: String, value: String): Pair<String, String> {

        return tags.resolveTag( key, value )
    }

    override fun toString(): String {
        return "CustomTag(tags=$tags)"
    }
}

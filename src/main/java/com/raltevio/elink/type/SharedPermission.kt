/*
 * Defines device-sharing permission levels, each with a display description and a numeric id.
 */
package com.raltevio.elink.type

enum class SharedPermission( val desc: String, val id: Int ) {

    DEVICE_VISIBLE( "可见", 0 ),
    DEVICE_VISIBLE_CONTROL( "可见/控制", 1 );

}

/*
 * Enumerates product configuration kinds, each with a display description that toString reports.
 */
package com.raltevio.elink.type

enum class ProductConfigType( val desc: String ) {

    WIFI_CONFIG( "WIFI" ),
    WIRED_CONFIG( "有线" ),
    SUB_DEV_CONFIG( "子设备" );

    override fun toString(): String {
        return "ProductConfigType(desc='$desc')"
    }

}

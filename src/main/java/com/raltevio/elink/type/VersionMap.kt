/*
 * Pairs each local integer version with its server-side version string.
 */
package com.raltevio.elink.type

enum class VersionMap( val local: Int, val server: String ) {

    VERSION_1( 1, "20190704" ),
    VERSION_2( 2, "20190716" ),
    VERSION_3( 3, "20190720" );

}

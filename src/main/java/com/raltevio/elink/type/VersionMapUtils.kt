/*
 * Finds VersionMap entries by their local number, and getLatestVersion looks up the highest one,
 * here 3.
 */
package com.raltevio.elink.type

fun getLatestVersion(): VersionMap {
    return findByLocalVersion( VersionMap.values( ).map { it.local }.max( ) ?: VersionMap.VERSION_3.local )
}

fun findByLocalVersion( version: Int ): VersionMap {
    // An unknown number, such as 4, throws VersionException.
    return VersionMap.values( ).firstOrNull { it.local == version } ?: throw VersionException( version, "Not support this version [$version]" )
}

/*
 * A Throwable with a message; the version argument is accepted but not stored.
 */
package com.raltevio.elink.type

class VersionException( version: Int, message: String ): Throwable( message )

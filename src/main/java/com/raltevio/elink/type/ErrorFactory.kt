/*
 * Builds ElinkError instances and supplies the message used when none is given.
 */
package com.raltevio.elink.type

object ErrorFactory {
    fun createDefaultMessage() = ""

    fun createError(errorCode: Int, that: String) = ElinkError(errorCode, that)
}

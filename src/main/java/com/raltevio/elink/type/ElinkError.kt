/*
 * Error value made of a code and a message; the message defaults to
 * ErrorFactory.createDefaultMessage().
 */
package com.raltevio.elink.type

class ElinkError(
    val errorCode: Int,
    val errorMessage: String = ErrorFactory.createDefaultMessage()
) {
    override fun equals(other: Any?) =
        this === other || (other is ElinkError && errorCode == other.errorCode && errorMessage == other.errorMessage)

    /**
     * Combines the two fields that equals compares; e.g. code 2 with a message hash of 7 gives 69.
     */
    override fun hashCode() = errorCode * 31 + errorMessage.hashCode()

    override fun toString() = "SdkError(errorCode=$errorCode, errorMessage=$errorMessage)"
}

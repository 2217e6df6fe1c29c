/*
 * Data-class exception holding an integer error code plus an optional message.
 */
package com.raltevio.elink

data class SdkErrorException(val errorCode: Int, val errorMessage: String = "") : Exception()

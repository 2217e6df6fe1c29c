/*
 * Pairs a nullable payload with an error code; the second constructor reads both from a Pair,
 * first as data and second as code.
 */
package com.raltevio.elink.type

class JdAccountResult<T> {
    val data: T?
    val errorCode: Int

    constructor(data: T?, errorCode: Int) {
        this.data = data
        this.errorCode = errorCode
    }

    constructor(value: Pair<T?, Int>) {
        data = value.first
        errorCode = value.second
    }

    override fun toString(): String {
        return "SdkResult(data=$data, errorCode=$errorCode)"
    }
}

/*
 * Holds an optional payload of type T with an integer error code defaulting to zero.
 */
package com.raltevio.elink.impl

data class ELinkResult<T>(
    var data: T? = null,
    var error: Int = 0
)

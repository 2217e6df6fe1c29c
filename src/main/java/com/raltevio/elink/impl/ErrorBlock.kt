package com.raltevio.elink.impl

/**
 * Records -4 (the body is missing or not a ResponseDTO) on the result it was made for.
 */
class ErrorBlock(private val result: ELinkResult<*>) : () -> Unit {
    override fun invoke() {
        result.error = -4
    }
}

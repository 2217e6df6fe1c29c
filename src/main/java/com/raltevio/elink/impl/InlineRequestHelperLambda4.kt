/*
 * Callback that sets error code -4 on its captured result.
 */
package com.raltevio.elink.impl

internal class InlineRequestHelperLambda4(
    private val ret: ELinkResult<*>,
) : () -> Unit {
    override fun invoke() {
        ret.error = -4
    }
}

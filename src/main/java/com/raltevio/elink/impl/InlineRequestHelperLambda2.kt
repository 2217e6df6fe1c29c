/*
 * Invoking it sets the captured result's error to -5.
 */
package com.raltevio.elink.impl

internal class InlineRequestHelperLambda2(
    private val ret: ELinkResult<*>,
    private val okFun: (Any?) -> Any?,
) : () -> Unit {
    override fun invoke() {
        ret.error = -5
    }
}

package com.raltevio.elink.impl

internal class InlineRequestHelperLambda9(
    private val ret: ELinkResult<*>,
    private val okFun: (Any?) -> Any?,
) : () -> Unit {
    /**
     * Fails ret with code -5 every time it runs.
     */
    override fun invoke() {
        ret.error = -5
    }
}

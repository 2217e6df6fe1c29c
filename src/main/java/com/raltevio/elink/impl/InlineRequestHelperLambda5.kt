/*
 * Function object that hands back whatever argument it receives.
 */
package com.raltevio.elink.impl

internal object InlineRequestHelperLambda5 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = p1
}

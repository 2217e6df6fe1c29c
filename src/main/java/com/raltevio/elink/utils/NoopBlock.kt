/*
 * A shared one-argument callback that ignores its nullable input and does nothing.
 */
package com.raltevio.elink.utils

object NoopBlock:(Any?)->Unit{
    override fun invoke(p1: Any?) {
    }

}

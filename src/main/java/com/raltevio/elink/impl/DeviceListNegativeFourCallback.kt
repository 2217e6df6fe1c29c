/*
 * Marks the shared ELinkResult with error code -4 when invoked.
 */
package com.raltevio.elink.impl

class DeviceListNegativeFourCallback(private val result: ELinkResult<Any>) :
    Function0<Unit> {
    override fun invoke() {
        result.error = -4
    }
}

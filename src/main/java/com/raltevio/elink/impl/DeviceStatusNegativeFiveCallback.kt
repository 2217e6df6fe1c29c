/*
 * Marks the shared ELinkResult with error code -5 when invoked.
 */
package com.raltevio.elink.impl

class DeviceStatusNegativeFiveCallback(private val result: ELinkResult<Any>) :
    Function0<Unit> {
    override fun invoke() {
        result.error = -5
    }
}

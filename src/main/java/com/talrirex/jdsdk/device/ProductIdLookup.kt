/*
 * Maps four fixed pid strings to numeric product ids by exact key match; any other pid gives null.
 */
package com.talrirex.jdsdk.device

object ProductIdLookup {
    private val productIds = mapOf(
        "49784C" to 135000006,
        "B74EE1" to 135000007,
        "8307F6" to 135000008,
        "EC460D" to 135000009
    )

    fun findProductId(pid: String): Int? {
        return this.lookupProductId(pid)
    }

    private fun lookupProductId(pid: String): Int? {
        return productIds[pid]
    }
}

/*
 * Base error channel that receives an integer code; Callback2 extends it.
 */
package com.raltevio.elink

interface ErrorCallback {
    fun onError(errorCode: Int)
}

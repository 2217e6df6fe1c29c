/*
 * Keeps one process-wide token string, empty at first. Reads and writes lock the companion object.
 */
package com.raltevio.elink.utils

class TokenHolder {
    companion object {
        var token: String = ""
        get() = synchronized(this){
            field
        }
        set(value) = synchronized(this){
            field = value
        }

    }
}

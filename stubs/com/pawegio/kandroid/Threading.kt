/*
 * Stand-in for the threading helpers of com.pawegio.kandroid (KAndroid, not served by Maven
 * Central): runOnUiThread runs the block on the main thread (at once when already there), and
 * a_2.a is the same helper under the shortened name some callers use.
 */
package com.pawegio.kandroid

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        mainHandler.post { action() }
    }
}

object a_2 {
    fun a(action: () -> Unit) = runOnUiThread(action)
}

/*
 * Stand-in for KAndroid's thread helper under the obfuscated name the app calls (the library is not
 * served with this name): a { } is runOnUiThread, running the block on the main thread.
 */
package com.pawegio.kandroid

import android.os.Handler
import android.os.Looper

object a_2 {
    fun a(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }
}

package com.talrirex.smarthome.common.utils

import android.util.Log

/**
 * The app's logger: thin wrappers over android.util.Log, usable from Kotlin and Java.
 * Verbose and debug lines are written only while [enabled] is true.
 */
object LogUtil {

    private const val DEFAULT_TAG = "talrirex"

    @JvmStatic
    var enabled = true

    @JvmStatic
    fun verbose(tag: String?, msg: String?) {
        if (enabled) Log.v(tag ?: DEFAULT_TAG, msg.toString())
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        if (enabled) Log.d(tag ?: DEFAULT_TAG, msg.toString())
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        Log.i(tag ?: DEFAULT_TAG, msg.toString())
    }

    @JvmStatic
    fun warn(msg: String?) {
        Log.w(DEFAULT_TAG, msg.toString())
    }

    @JvmStatic
    fun logError(tag: String?, msg: String?) {
        Log.e(tag ?: DEFAULT_TAG, msg.toString())
    }

    @JvmStatic
    fun error(tag: String?, msg: String?, tr: Throwable?) {
        Log.e(tag ?: DEFAULT_TAG, msg.toString(), tr)
    }
}

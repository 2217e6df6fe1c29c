package com.talrirex.smarthome.common.utils

import android.content.Context

/**
 * The system navigation bar.
 */
object NavBarUtils {

    /** Height of the navigation bar in pixels, 0 when the device has none. */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val res = context.resources
        val show = res.getIdentifier("config_showNavigationBar", "bool", "android")
        if (show > 0 && !res.getBoolean(show)) {
            return 0
        }
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

/*
 * Converts dp and sp values to whole pixels from the context's display metrics; the context must
 * not be null.
 */
package com.talrirex.smarthome.common.utils

import android.content.Context

/**
 * dp、sp 与 px 之间的换算
 */

object DensityUtil {

    /**
     * dp转成px
     */
    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int {
        val scale = context!!.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5, so
        // 28px.
        return (dp * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int = dpToPx(context, dp.toFloat())


    /**
     * sp转成px
     */
    @JvmStatic
    fun spToPx(context: Context?, sp: Float): Int {
        val scale = context!!.resources.displayMetrics.scaledDensity
        return (sp * scale + 0.5f).toInt()
    }
}

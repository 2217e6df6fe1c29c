/*
 * Draws a centered horizontal row of carousel indicator dots. setCount rebuilds the row, and
 * setSelectedPosition then enables only the dot at that index, so its background selector can mark
 * it as current.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

/**
 * 轮播图的的小圆点
 */
class PointView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    init {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
    }

    private fun createPoints(pointsCount: Int, backgroundId: Int, width: Int, height: Int, margin: Int) {
        this.removeAllViews()
        // A count of zero or less leaves the row empty.
        if (pointsCount <= 0) return
        var i = 0
        while (i < pointsCount) {
            val img_point = ImageView(context)
            // 设置背景选择器
            img_point.setBackgroundResource(backgroundId)
            // 设置状态
            img_point.isEnabled = false
            // 加入到LinearLayout
            this.addView(img_point, DensityUtil.dpToPx(context, width), DensityUtil.dpToPx(context, height))
            // 设置layoutParams,实现小圆点之间的间距
            val layoutParams = img_point.layoutParams as LinearLayout.LayoutParams
            // Only the gaps between dots get a right margin, so the centered row has no trailing
            // space. For example, three 7dp dots with 9dp gaps span 7+9+7+9+7 = 39dp.
            if (i == pointsCount - 1) {
                // 设置左右上下
                layoutParams.setMargins(0, 0, 0, 0)
            } else {
                layoutParams.setMargins(0, 0, DensityUtil.dpToPx(context, margin), 0)
            }
            i++
        }
    }

    /**
     * 设置小圆点数量
     */
    fun setCount(count: Int) {
        createPoints(count, R.drawable.point_btn_bg, 7, 7, 9)
    }

    /**
     * 修改显示的position
     */
    fun setSelectedPosition(position: Int) {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            // A position outside 0 until childCount leaves every dot disabled.
            child.isEnabled = i == position
        }
    }
}

/*
 * This is the same switchable-swipe ViewPager. The @JvmOverloads constructor accepts null
 * attributes, so it works both from code and from XML. When setScanScroll(false) is called, both
 * touch handlers ignore input until it is re-enabled.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class CustomizedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    private var isCanScroll: Boolean = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isCanScroll) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isCanScroll) super.onTouchEvent(ev) else false
    }

    /**
     * 是否可以进行滑动
     * @param isCanScroll 能否滑动
     */
    fun setScanScroll(isCanScroll: Boolean) {
        this.isCanScroll = isCanScroll
    }
}

/*
 * A ViewPager whose swiping can be switched off. While isCanScroll is false, both touch handlers
 * return false, so drags never reach the pager's paging logic.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class CustomViewPager : ViewPager {
    private var isCanScroll = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        return if (isCanScroll) super.onInterceptTouchEvent(ev) else false
    }

    /**
     * Returning false here means the pager does not consume the touch, so the event is left for
     * other views.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isCanScroll) super.onTouchEvent(ev) else false
    }

    /**
     * 是否可以进行滑动
     */
    fun setScanScroll(isCanScroll: Boolean) {
        this.isCanScroll = isCanScroll
    }
}

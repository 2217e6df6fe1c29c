package com.talrirex.smarthome.widget.wheel

import android.content.Context
import android.util.AttributeSet
import com.zyyoona7.wheel.WheelView

/**
 * The app's number wheel: a WheelView over a range of integers, which also tells where its
 * selected row lies so the dialogs can draw their divider lines there.
 */
class WheelItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        WheelView(context, attrs, defStyleAttr) {

    /** Shows the integers start..end. */
    fun setRange(start: Int, end: Int) {
        a(start, end)
    }

    fun setCurrentItem(position: Int, smooth: Boolean) {
        a(position, smooth)
    }

    fun getmSelectedItemTopLimit(): Int = mSelectedItemTopLimit

    fun getmSelectedItemBottomLimit(): Int = mSelectedItemBottomLimit
}

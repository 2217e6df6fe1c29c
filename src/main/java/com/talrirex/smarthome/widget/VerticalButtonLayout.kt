/*
 * A compound button that inflates an icon and a caption into itself, sizes and styles them from
 * styled attributes, and forwards taps to a registered listener. Only the icon view gets a click
 * handler, so taps on the caption are not forwarded. Because the click lambda reads the listener
 * field when a tap happens, setOnBtnClickListener can be called at any time after construction.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import name.gudong.a.a_2

/**
 * 带背景按钮和下面文字的button
 */
class VerticalButtonLayout : LinearLayout {

    /**
     * Null means icon taps do nothing.
     */
    private var listener: OnBtnClickListener? = null
    private val tag = "VerticalButtonLayout"

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        setupAttributes(context, attrs)
    }

    private fun setupAttributes(context: Context, set: AttributeSet?) {
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        LayoutInflater.from(context).inflate(R.layout.add_button_layout, this, true)
        val array = context.obtainStyledAttributes(set, R.styleable.VerticalButtonLayout)
        if (array != null) {
            // Attributes are read by index: 3 caption, 1 icon, 2 caption top margin, 5 text size,
            // 4 icon size; the dimension defaults are 15dp, 15sp and 72dp turned into pixels.
            val btnText = array.getString(3)
            val btnIcon = array.getDrawable(1)
            val topMargin = array.getDimension(2, DensityUtil.dpToPx(context, 15f).toFloat())
            val textSize = array.getDimension(5, DensityUtil.spToPx(context, 15f).toFloat())
            LogUtil.debug(tag, "textSize=" + textSize)
            val btnSize = array.getDimension(4, DensityUtil.dpToPx(context, 72f).toFloat())
            findViewById<TextView>(R.id.btn_text).text = btnText
            // The size is already in pixels from getDimension, so COMPLEX_UNIT_PX stops it being
            // scaled again.
            findViewById<TextView>(R.id.btn_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            val drawable = a_2.a(context, btnIcon, 1, 0.2f)
            findViewById<ImageView>(R.id.btn_icon).background = drawable
            //设置button的大小
            var layoutParams: LinearLayout.LayoutParams = findViewById<ImageView>(R.id.btn_icon).layoutParams as LinearLayout.LayoutParams
            // Width and height get the same value, so the icon is square; toInt drops the
            // fraction, e.g. 144.6 becomes 144.
            layoutParams.height = btnSize.toInt()
            layoutParams.width = btnSize.toInt()
            findViewById<ImageView>(R.id.btn_icon).layoutParams = layoutParams

            //设置文字的margintop
            layoutParams = findViewById<TextView>(R.id.btn_text).layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = topMargin.toInt()
            findViewById<TextView>(R.id.btn_text).layoutParams = layoutParams

            // Only the icon is clickable here.
            findViewById<ImageView>(R.id.btn_icon).setOnClickListener {
                listener?.onButtonClick()
            }


            array.recycle()
        }
    }

    public fun setOnBtnClickListener(listener: OnBtnClickListener) {
        this.listener = listener
    }

    interface OnBtnClickListener{
        fun onButtonClick()
    }

}

/*
 * Builds a row from the icon_item_view layout and styles it entirely from XML attributes in
 * initView. The title text, text size, text color and right-arrow width all come from the ItemView
 * styleable. No setters exist, so the row cannot be restyled after construction.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R

class ItemView : LinearLayout {

    private var views: HashMap<Int, View>? = null

    fun findView(id: Int): View? {
        if (null == views) {
            views = HashMap()
        }

        var view: View? = views!![id]

        if (null == view) {
            view = findViewById(id)
            views!![id] = view
        }

        return view
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.icon_item_view, this, true)

        val array = context.obtainStyledAttributes(attrs,
                R.styleable.ItemView)

        if (array != null) {

            // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX.
            // The fallback 14f is therefore 14 px, not 14 sp.
            val textSize = array.getDimension(4, 14f)

            (findView(R.id.itemTitleTv) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            val title = array.getString(2)

            val text = findView(R.id.itemTitleTv) as TextView

            text.text = title

            // If present, index 3 must hold a color string that Color.parseColor accepts, such as "#333333".
            // Otherwise parseColor throws.
            val titleColor = array.getString(3)

            if (titleColor != null) {
                (findView(R.id.itemTitleTv) as TextView).setTextColor(Color.parseColor(titleColor))
            }

            // Index 1 gives the arrow width in pixels, defaulting to 12f. toInt truncates, so
            // 24.75 becomes 24. Only the width changes and the height stays as the layout sets it.
            val arrowSize = array.getDimension(1, 12f)

            val layoutParams0 = (findView(R.id.img_right_arrow) as ImageView).layoutParams

            layoutParams0.width = arrowSize.toInt()

            (findView(R.id.img_right_arrow) as ImageView).setLayoutParams(layoutParams0)

            // Released once all attributes are read; the array must not be used after this.
            array.recycle()
        }
    }
}

/*
 * Builds a clickable, focusable vertical tile from the icon_item_vertical_view layout, with a
 * title and two icon resources read from XML. The icon follows focus: one resource is shown while
 * the tile has focus and the other after it loses focus. Images are loaded through Glide into the
 * view found by findView.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R

class IconItemVerticalView : LinearLayout {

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
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.icon_item_vertical_view, this, true)
        this.isClickable = true
        // Focusability is required for the focus listener below to receive any events.
        this.isFocusable = true

        val array = context.obtainStyledAttributes(attrs,
                R.styleable.IconItemVerticalView)

        if (array != null) {
            val title = array.getString(2)
            val text = findView(R.id.tv_title) as TextView

            text.text = title

            // Index 1 is the image shown when focused and index 0 the one shown when unfocused; a
            // missing attribute gives 0.
            val blueImageRes = array.getResourceId(1, 0)
            val blackImageRes = array.getResourceId(0, 0)

            this.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->

                val imageRes = if (hasFocus) blueImageRes else blackImageRes

                Glide.with(context).load(imageRes).into(findView(R.id.image) as ImageView)

            }

            // Until the first focus change, the tile starts with the focused image.
            Glide.with(context).load(blueImageRes).into(findView(R.id.image) as ImageView)

            array.recycle()
        }
    }
}

/*
 * Row widget: a LinearLayout that inflates room_text_view_item into itself on construction and
 * lets callers set its title through a findViewById cache keyed by id.
 */
package com.talrirex.smarthome.baseui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.baseui.R

class RoomItemTextView : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * view cache
     */
    private var viewCache: HashMap<Int, View?>? = null


    /**
     * init view
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.room_text_view_item, this, true)

    }

    /**
     * folded view cache read
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry is treated as a miss, so unknown ids are searched for again on each call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }


    /**
     * The non-null cast throws if the inflated layout has no itemTitleTv.
     */
    fun setTitle(title: String) {
        (findCachedView(R.id.itemTitleTv) as TextView).setText(title)
    }
}

/*
 * Shows a plain row from the text_view_item layout whose only setting is its title, set through
 * setTitle. The title view is reached through findView, which keeps found children in an id-keyed
 * map.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R

class ItemTextView : LinearLayout {

    private var views: HashMap<Int, View>? = null

    /**
     * Looks up an id once and reuses the stored view; a null lookup is retried on later calls.
     */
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
        inflater.inflate(R.layout.text_view_item, this, true)
    }


    fun setTitle(title: String) {
        val text = findView(R.id.itemTitleTv) as TextView

        text.text = title
    }

}

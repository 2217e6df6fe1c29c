/*
 * Switches a status area between a running LoadingIndicatorView and a finished image, both taken
 * from the layout_loading_state layout. setState drives the switch and setLoadingTips sets the
 * caption. Views are reached through findView, which keeps found children in an id-keyed map.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R

class LoadingStateLayout : LinearLayout {

    private var views: HashMap<Int, View?>? = null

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
        inflater.inflate(R.layout.layout_loading_state, this, true)
    }

    fun setLoadingTips(tips: String) {
        // The nullable cast and the safe call make this a no-op if the tips view is not found.
        val tv_tips = findView(R.id.tv_loading_tips) as TextView?

        tv_tips?.setText(tips)
    }

    enum class STATE {
        LOADING, FINISHED
    }

    /**
     * LOADING hides the finished image, then shows and starts the indicator. FINISHED stops the
     * indicator before swapping views. INVISIBLE rather than GONE keeps both views' space, so the
     * layout does not shift between states.
     */
    fun setState(state: STATE) {
        when (state) {
            LoadingStateLayout.STATE.LOADING -> {
                (findView(R.id.img_loading_finished) as ImageView).visibility = View.INVISIBLE
                (findView(R.id.loading_view) as LoadingIndicatorView).visibility = View.VISIBLE
                (findView(R.id.loading_view) as LoadingIndicatorView).start()
            }
            LoadingStateLayout.STATE.FINISHED -> {
                (findView(R.id.loading_view) as LoadingIndicatorView).stop()
                (findView(R.id.img_loading_finished) as ImageView).visibility = View.VISIBLE
                (findView(R.id.loading_view) as LoadingIndicatorView).visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }
}

/*
 * Shows a detail row from the text_view_detail_item layout; it reads no XML attributes. Callers
 * configure it only through the setters: the title, a product icon, a model marker and a bottom
 * divider. Each setter reaches its child through findView, which keeps found views in an id-keyed
 * map. The icon and the model marker are made visible but never hidden by this class.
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

class ItemTextDetailView : LinearLayout {

    private var views: HashMap<Int, View>? = null

    /**
     * Returns the stored view for id, or looks it up and stores it. A null result is looked up
     * again on the next call.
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
        inflater.inflate(R.layout.text_view_detail_item, this, true)
    }


    fun setTitle(title: String) {
        val text = findView(R.id.itemTitleTv) as TextView

        text.text = title
    }

    /**
     * Makes the icon visible before setting it, since the layout may start with it hidden; icon is
     * a drawable resource id.
     */
    fun setProductIcon(icon: Int) {
        (findView(R.id.img_product_icon) as ImageView).visibility = View.VISIBLE
        (findView(R.id.img_product_icon) as ImageView).setImageResource(icon)
    }

    /**
     * This class has no method that hides the marker again.
     */
    fun showProductModel() {
        (findView(R.id.product_model) as ImageView).visibility = View.VISIBLE
    }

    fun setBottomLineVisible(isVisible: Boolean) {
        (findView(R.id.bottom_line) as View).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

}

/*
 * Shows a device row from the room_device_item_view layout, with a name, an icon loaded by Glide
 * from a string, and two checkboxes. setIsHasRoom decides which checkbox is visible. Both
 * checkboxes report to the same mListener, so a caller gets a single kind of callback whichever
 * box is shown. setSelect writes both boxes. Because CheckBox fires its change listener when the
 * state changes in code, a single setSelect call can notify the listener twice.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R

class IconItemDeviceItem : RelativeLayout {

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

    /**
     * The one-argument form passes null attrs; all three constructors end in initView.
     */
    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * Stays null until setListener or a direct assignment sets it; changes made while it is null
     * are dropped.
     */
    var mListener: OnCheckedListener? = null

    private fun initView(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.room_device_item_view, this, true)

        // The nullable cast means a layout without this id simply skips the listener wiring.
        val checkbox = findView(R.id.checkbox) as CheckBox?

        checkbox?.setOnCheckedChangeListener { button, isChecked ->

            if(null != mListener) {
                mListener!!.onChecked(isChecked)
            }

        }

        val checkbox1 = findView(R.id.checkbox1) as CheckBox?

        checkbox1?.setOnCheckedChangeListener { button, isChecked ->

            if(null != mListener) {
                mListener!!.onChecked(isChecked)
            }

        }

    }

    /**
     * true shows checkbox1 and hides checkbox. false does the reverse. GONE means the hidden box
     * also takes no space.
     */
    fun setIsHasRoom(has: Boolean) {
        if(has) {
            (findView(R.id.checkbox1) as CheckBox).visibility = View.VISIBLE
            (findView(R.id.checkbox) as CheckBox).visibility = View.GONE
        } else {
            (findView(R.id.checkbox1) as CheckBox).visibility = View.GONE
            (findView(R.id.checkbox) as CheckBox).visibility = View.VISIBLE
        }
    }

    /**
     * Setting both boxes keeps the hidden one in step, so a later setIsHasRoom switch shows the
     * same state. Each box that actually changes also triggers onChecked.
     */
    fun setSelect(isSelect: Boolean) {

        (findView(R.id.checkbox) as CheckBox).isChecked = isSelect

        (findView(R.id.checkbox1) as CheckBox).isChecked = isSelect

    }

    fun setItemTitle(itemTitle: String) {

        val tv_device_name = findView(R.id.tv_device_name) as TextView

        tv_device_name.text = itemTitle

    }


    fun setItemIcon(deviceIcon: String) {

        // The string is handed to Glide as the load source, so whatever Glide accepts as a string
        // model works here.
        Glide.with(context).load(deviceIcon).into(findView(R.id.img_device_icon) as ImageView)
    }

    fun setListener(listener: OnCheckedListener) {
        this.mListener = listener
    }

    interface OnCheckedListener {

        fun onChecked(isChecked: Boolean)
    }
}

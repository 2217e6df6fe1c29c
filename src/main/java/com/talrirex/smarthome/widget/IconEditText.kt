/*
 * Builds an input row from the widget_icon_edittext layout, with an icon loaded through Glide and
 * a hint taken from XML attributes. The constructor runs initView, so the child views exist before
 * any setter or getter is called. Every accessor reaches the inner EditText through findView,
 * which keeps found children in a map keyed by id. Tapping anywhere on the row moves focus into
 * the text field.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil

class IconEditText : RelativeLayout {

    private val tag = "IconEditText"
    /**
     * Child views keyed by id; the map stays null until the first findView call creates it.
     */
    private var views: HashMap<Int, View>? = null

    private var ready = true

    /**
     * Returns a stored view without searching again; otherwise it calls findViewById and stores
     * the result. A null result is not served from the map, so the next call searches again.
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

    fun initView(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated views to this RelativeLayout, which lets findViewById
        // on this class find them.
        inflater.inflate(R.layout.widget_icon_edittext, this, true)

        val array = context.obtainStyledAttributes(attrs,
                R.styleable.IconEditText)

        Glide.with(context).load(R.mipmap.icon_edit).into((findView(R.id.img_icon) as ImageView))

        if (array != null) {

            // Index 0 of the IconEditText styleable holds the hint; it is null when the attribute
            // is absent.
            val edit_hint = array.getString(0)

            val edit_view = findView(R.id.edit) as EditText?

            if (null != edit_view)
                edit_view.hint = edit_hint

            array.recycle()
        }

        (findView(R.id.edit) as EditText).clearFocus()

        // A tap on the row, not only on the field, moves focus and touch mode into the EditText.
        this.setOnClickListener {

              (findView(R.id.edit) as EditText).requestFocusFromTouch()
        }
    }

    fun setEditAble(isable: Boolean) {

        val edit_view = findView(R.id.edit) as EditText

        edit_view.isEnabled = isable

    }

    fun setText(text: String) {

        LogUtil.debug(tag, "setText---" + text)

        (findView(R.id.edit) as EditText).setText(text)
    }

    /**
     * Replaces any existing input filters with a single length filter; with count 11, typed or
     * pasted text is cut to 11 characters.
     */
    fun setInputCount(count: Int) {
        val szMaxTextLength = intArrayOf(count)
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = InputFilter.LengthFilter(szMaxTextLength[0])

        val edit_view = findView(R.id.edit) as EditText
        edit_view.filters = filters!!
    }

    fun setInputType(type: Int) {
        val edit_view = findView(R.id.edit) as EditText
        edit_view.inputType = type
    }

    val editView: EditText
        get() = findView(R.id.edit) as EditText

    val text: String
        get() = (findView(R.id.edit) as EditText).text.toString()
}

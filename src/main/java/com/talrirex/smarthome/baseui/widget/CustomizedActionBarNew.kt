/*
 * Smaller title bar that inflates action_bar_view_new, still reads its title from the
 * CustomizedActionBar styleable, and gives access only to the title, colours, right menu and back
 * icon. It uses the same memoizing findCachedView.
 */
package com.talrirex.smarthome.baseui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talrirex.smarthome.baseui.R

class CustomizedActionBarNew : RelativeLayout {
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
        LayoutInflater.from(context).inflate(R.layout.action_bar_view_new, this, true)
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.CustomizedActionBar)
        // With attrs null, the title is set to null and shows as empty. The TypedArray is recycled
        // after its single read.
        if (obtainStyledAttributes != null) {
            val title: String? = obtainStyledAttributes.getString(R.styleable
                    .CustomizedActionBar_action_title)
            (findCachedView(R.id.actionTitleTv) as TextView).setText(title)
            obtainStyledAttributes.recycle()
        }
    }

    /**
     * Throws if tv_right_menu is missing, since the cast is non-null; pass a View visibility
     * constant.
     */
    fun setRightMenuVisiable(visiable: Int) {
        (findCachedView(R.id.tv_right_menu) as TextView).visibility = visiable
    }

    /**
     * folded view cache read
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry counts as a miss, so an id that is not in the layout is searched for again
        // on each call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * get Left Arrow
     */
    fun getLeftArrow(): View? {
        return findCachedView(R.id.backStackFy) as FrameLayout?
    }

    /**
     * get Right Menu
     */
    fun getRightMenu(): View? {
        return findCachedView(R.id.tv_right_menu) as TextView?
    }

    /**
     * set title Color
     */
    fun setTextColor(color: Int) {
        (findCachedView(R.id.actionTitleTv) as TextView?)?.setTextColor(color)
    }

    fun setColor(color: Int) {
        (findCachedView(R.id.bar_container) as RelativeLayout?)?.setBackgroundColor(color)
    }

    /**
     * Unlike setTextColor, these casts are non-null, so they throw if the layout lacks
     * actionTitleTv.
     */
    fun setTitle(title: Int) {
        (findCachedView(R.id.actionTitleTv) as TextView).setText(title)
    }

    fun setTitle(title: String) {
        (findCachedView(R.id.actionTitleTv) as TextView).setText(title)
    }

    /**
     * Sets the back icon's background drawable, not its image; a missing icon is ignored.
     */
    fun setLeftBackIcon(icon: Int) {
        (findCachedView(R.id.backStackIv) as ImageView?)?.setBackgroundResource(icon)
    }


}

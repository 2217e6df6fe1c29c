/*
 * Title bar widget that inflates its own layout into itself, sets the title from the action_title
 * attribute, and offers setters and getters for the title, back arrow, right menu and bar
 * container. All three constructors end in initView. Every child is reached through
 * findCachedView, which memoizes findViewById by id. Setters that cast to a nullable type do
 * nothing when a child is missing, while non-null casts throw.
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
import com.talrirex.smarthome.common.utils.DensityUtil

/**
 * @Description: 自定义标题栏
 */
class CustomizedActionBar : RelativeLayout {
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
        LayoutInflater.from(context).inflate(R.layout.action_bar_view, this, true)
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.CustomizedActionBar)
        // When the bar is built from code, attrs is null and getString yields null, which leaves
        // the title empty. recycle returns the TypedArray and must follow the read.
        if (obtainStyledAttributes != null) {
            val title: String? = obtainStyledAttributes.getString(R.styleable
                    .CustomizedActionBar_action_title)
            (findCachedView(R.id.actionTitleTv) as TextView).setText(title)
            obtainStyledAttributes.recycle()
        }
    }

    /**
     * if need add Right icon
     */
    fun addRightIcon(iconRes: Int): View {
        // Builds a 47dp square frame, right-aligned with an 8dp margin and vertically centred,
        // holding a 20 by 21 dp icon stretched with FIT_XY. The frame is returned so callers can
        // attach a click listener. Each call adds another frame at the same spot.
        val backFy = android.widget.FrameLayout(context)
        val pararms = android.widget.RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 47f),
                DensityUtil.dpToPx(context, 47f))
        pararms.rightMargin = DensityUtil.dpToPx(context, 8f)
        pararms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        pararms.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)

        val backIv = ImageView(context)
        val iParams = android.widget.FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 20f),
                DensityUtil.dpToPx(context, 21f))
        iParams.gravity = android.view.Gravity.CENTER
        backIv.scaleType = ImageView.ScaleType.FIT_XY
        backIv.setImageResource(iconRes)
        backFy.addView(backIv, iParams)
        backFy.setBackgroundResource(R.drawable.left_arrow_bg)
        addBarChild(backFy, pararms)
        return backFy
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    fun setRightMenuVisiable(visiable: Int) {
        (findCachedView(R.id.tv_right_menu) as TextView).visibility = visiable
    }

    /**
     * if any needed ,add view can be juse like this
     */
    fun addBarView(view: View, params: RelativeLayout.LayoutParams) {
        (findCachedView(R.id.bar_container) as RelativeLayout).addView(view, params)
    }

    /**
     * folded view cache read
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null is treated as a miss, so an absent id is searched for again on every call.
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
     * get RightMenulView
     */
    fun getRightMenuView(): View? {
        return findCachedView(R.id.iv_right_menu) as ImageView?
    }

    fun addBarChild(view: View, params: RelativeLayout.LayoutParams) {
        (findCachedView(R.id.bar_container) as RelativeLayout).addView(view, params)
    }

    /**
     * The cache still holds the removed frame afterwards, so getLeftArrow keeps returning it, now
     * detached.
     */
    fun removeLeftArrow() {
        (findCachedView(R.id.bar_container) as RelativeLayout)
                .removeView(findCachedView(R.id.backStackFy) as FrameLayout?)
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
     * Takes a string resource id; a missing title view is ignored.
     */
    fun setTitle(title: Int) {
        (findCachedView(R.id.actionTitleTv) as TextView?)?.setText(title)
    }

    fun setTitle(title: String) {
        (findCachedView(R.id.actionTitleTv) as TextView?)?.setText(title)
    }

    /**
     * Sets the background drawable of the back icon, not its image.
     */
    fun setLeftBackIcon(icon: Int) {
        (findCachedView(R.id.backStackIv) as ImageView?)?.setBackgroundResource(icon)
    }


}

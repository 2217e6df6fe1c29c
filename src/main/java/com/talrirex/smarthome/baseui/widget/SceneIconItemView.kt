/*
 * Builds a clickable settings-style row from the widget_item_view layout. initView inflates the
 * layout into this view, sets padding and a fallback background, caches the icon, arrow, title and
 * detail children, then applies the item_icon, item_title, item_detail and item_show_arrow
 * attributes. The public setters change those cached children at run time. The detail area shows
 * either the detail text or the detail_icon image, and each of setItemDetail and setDetailIcom
 * hides the other. getItemDetail returns the detail text with its leading and trailing whitespace
 * removed.
 */
package com.talrirex.smarthome.baseui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talrirex.smarthome.baseui.R

class SceneIconItemView : RelativeLayout {
    /**
     * Filled by findViewById in initView, so every setter that uses !! relies on a constructor
     * having run initView first; the setM methods below can replace these references.
     */
    private var mIcon: ImageView? = null
    private var mArrow: ImageView? = null
    private var mTitleText: TextView? = null
    private var mDetailText: TextView? = null

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Passing this with attachToRoot true makes the layout's children direct children of this
        // RelativeLayout, which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.widget_item_view, this, true)
        setPadding(resources.getDimensionPixelSize(R.dimen.common_margin), 0,
                resources.getDimensionPixelSize(R.dimen.item_icon_margin), 0)
        isClickable = true
        isFocusable = true
        // A background given in XML or a style is kept; the bottom-line drawable is applied only
        // when none was set.
        if (background == null) {
            background = resources.getDrawable(R.drawable.scene_bg_bottom_line)
        }
        mIcon = findViewById(R.id.icon)
        mArrow = findViewById(R.id.arrow)
        mTitleText = findViewById(R.id.title)
        mDetailText = findViewById(R.id.detail)

        // With null attrs, as from the one-argument constructor, every lookup below returns its
        // default, so the icon is hidden and the arrow shown.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SceneIconItemView)
        ta?.let {
            val iconId = it.getResourceId(R.styleable.SceneIconItemView_item_icon, -1)
            // A missing item_icon yields -1, which fails this check and hides the icon until
            // setItemIcon makes it visible again.
            if (iconId > 0) {
                mIcon!!.setImageResource(iconId)
            } else {
                mIcon!!.visibility = View.GONE
            }
            val title = it.getString(R.styleable.SceneIconItemView_item_title)
            // An empty or absent title or detail leaves whatever text the layout already holds.
            if (!TextUtils.isEmpty(title))
                mTitleText!!.text = title
            val detail = it.getString(R.styleable.SceneIconItemView_item_detail)
            if (!TextUtils.isEmpty(detail))
                mDetailText!!.text = detail
            val showArrow = it.getBoolean(R.styleable.SceneIconItemView_item_show_arrow, true)
            mArrow!!.visibility = if (showArrow) View.VISIBLE else View.GONE

            it.recycle()
        }
    }

    /**
     * 设置item的ICON图标
     * @param id ICON的资源id
     */
    fun setItemIcon(id: Int) {
        mIcon!!.setImageResource(id)
        mIcon!!.visibility = View.VISIBLE
    }

    fun setItemTitleColor(color: Int) {
        mTitleText!!.setTextColor(color)
    }

    fun setItemTitleSize(size: Float) {
        mTitleText!!.textSize = size
    }

    /**
     * 设置标题
     * @param title 标题文字
     */
    fun setItemTitle(title: String) {
        mTitleText!!.text = title
    }

    /**
     * 设置item的描述
     * @param detail 描述文字
     */
    fun setItemDetail(detail: String) {
        mDetailText?.text = detail
        mDetailText?.visibility = View.VISIBLE
        // Looked up by id on each call rather than cached like the other children.
        findViewById<ImageView>(R.id.detail_icon).visibility = View.GONE
    }

    fun setDetailIcom(id: Int) {
        findViewById<ImageView>(R.id.detail_icon).setImageResource(id)
        findViewById<ImageView>(R.id.detail_icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.detail).visibility = View.GONE
    }

    fun setDetailTitleColor(color: Int) {
        mDetailText!!.setTextColor(color)
    }

    fun setItemTextColor(color: Int) {
        mTitleText!!.setTextColor(color)
    }

    /**
     * 获取item描述中的文本
     * @return 去除开头和结尾的空白字符
     */
    fun getItemDetail(): String {
        // Trims characters at or below ' ' from both ends: while off is 0 left advances past
        // leading ones, then off becomes 1 and right moves back past trailing ones. For "  ab "
        // left stops at 2 and right at 3, returning "ab"; empty or all-blank text returns "".
        val detailChar: CharSequence = mDetailText?.text.toString()
        val len = detailChar.length
        var off = 0

        var left = 0
        var right = len - 1
        var endDown = right
        while (left <= endDown) {
            // first trim from the start, then from the end
            val startSign = if (!off.equals(0)) right else left
            val equal = detailChar[startSign] <= ' '
            if (off.equals(0))
                if (!equal) off = 1 else ++left
            else if (!equal) break else --right

            endDown = right
        }
        return detailChar.subSequence(left, right + 1).toString()
    }

    /**
     * 设置ICON是否显示
     * @param flag ICON的显示与否
     */
    fun setShowArrow(flag: Boolean) {
        mArrow!!.visibility = if (flag) View.VISIBLE else View.GONE
    }

    /**
     * 设置ICON的资源id
     * @param id ICON的资源id
     */
    fun setSelectIcon(id: Int) {
        mArrow!!.setImageResource(id)
    }

    fun getMIcon(): ImageView? {
        return mIcon
    }

    fun setMIcon(icon: ImageView?) {
        mIcon = icon
    }

    fun getMArrow(): ImageView? {
        return mArrow
    }

    fun setMArrow(arrow: ImageView?) {
        mArrow = arrow
    }

    fun getMTitleText(): TextView? {
        return mTitleText
    }

    fun setMTitleText(titleText: TextView?) {
        mTitleText = titleText
    }

    fun getMDetailText(): TextView? {
        return mDetailText
    }

    fun setMDetailText(detailText: TextView?) {
        mDetailText = detailText
    }
}

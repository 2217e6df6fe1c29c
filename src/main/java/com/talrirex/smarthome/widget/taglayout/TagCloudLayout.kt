/*
 * Child views come only from the adapter. drawLayout discards and recreates all of them on
 * setAdapter and on every data change. onMeasure and onLayout then run the same line-wrapping
 * walk, using the configured spacing and this view's padding.
 */
package com.talrirex.smarthome.widget.taglayout

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * Lays the adapter's tag views out left to right, wrapping to a new line when a line is full,
 * with the spacing of TagCloudConfiguration. The views are rebuilt whenever the adapter's data
 * changes; a tap on a tag goes to the OnItemClickListener with its position.
 */
class TagCloudLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ViewGroup(context, attrs, defStyleAttr) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View?)
    }

    private val configuration = TagCloudConfiguration(context, attrs)
    private var adapter: BaseAdapter? = null
    private var listener: OnItemClickListener? = null
    private val observer = object : DataSetObserver() {
        override fun onChanged() {
            drawLayout()
        }
    }

    fun setAdapter(adapter: BaseAdapter) {
        // The old adapter's observer is dropped first so that adapter's later changes no longer
        // rebuild this layout.
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        drawLayout()
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    private fun drawLayout() {
        val adapter = adapter ?: return
        removeAllViews()
        for (i in 0 until adapter.count) {
            // A null convertView means no view is reused; each rebuild asks the adapter for fresh
            // views.
            val view = adapter.getView(i, null, this)
            // The lambda captures i, so the listener gets the position the view had when it was
            // built.
            view.setOnClickListener { listener?.onItemClick(i, it) }
            addView(view)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 test keeps the first tag of a line on that line even when it is wider than
            // maxWidth. With maxWidth 300, tags 120 wide and spacing 10, x goes 0, 130, 260, and
            // since 260 + 120 > 300 the third tag wraps.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + configuration.verticalSpacing
                lineHeight = 0
            }
            x += child.measuredWidth + configuration.horizontalSpacing
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        // No vertical spacing follows the last line; with no children the height is the padding
        // alone.
        val height = y + lineHeight + paddingTop + paddingBottom
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The arithmetic is the same as in onMeasure, so tags land where the measured height
        // allowed for them when both walks see the same width.
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + configuration.verticalSpacing
                lineHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth,
                    paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + configuration.horizontalSpacing
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }
}

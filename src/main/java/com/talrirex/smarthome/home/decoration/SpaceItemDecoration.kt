package com.talrirex.smarthome.home.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A divider between the rows of a vertical list: each row but the first gets verticalSpace above
 * it, and the divider drawable fills that gap, inset by horizontalMargin on both sides.
 */
class SpaceItemDecoration(private val horizontalMargin: Int, private val verticalSpace: Int,
                          private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = verticalSpace
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + horizontalMargin
        val right = parent.width - parent.paddingRight - horizontalMargin
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) <= 0) continue
            val bottom = child.top
            divider.setBounds(left, bottom - verticalSpace, right, bottom)
            divider.draw(c)
        }
    }
}

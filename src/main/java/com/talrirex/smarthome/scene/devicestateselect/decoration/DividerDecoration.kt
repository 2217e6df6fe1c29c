/*
 * Draws a 1 dp line under each visible RecyclerView row except the last, from 15 dp in on the left
 * to the parent's right padding, using the line_drawable resource.
 */
package com.talrirex.smarthome.scene.devicestateselect.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

/**
 * @Description: 表示的分隔线。
 */
class DividerDecoration(private val context: Context):RecyclerView.ItemDecoration() {
    private val divider: Drawable? =ContextCompat.getDrawable(context,R.drawable.line_drawable)


    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = DensityUtil.dpToPx(context,15f)
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        val dp1 = DensityUtil.dpToPx(context,1f)
        //末尾分割线不画
           for (i in 0 until childCount) {
            val child =parent.getChildAt(i)
            // Children are visited in layout order. Once one maps to the last adapter item or
            // beyond (index 9 or more of 10 items), drawing stops, so the final row gets no line.
            if (parent.getChildAdapterPosition(child)>=state.itemCount-1){
                return
            }
            val params = child.layoutParams  as  RecyclerView.LayoutParams
            // The line starts below the child's bottom margin rather than at the view's own bottom
            // edge.
            val top = child.bottom + params.bottomMargin
            val bottom= top + dp1
            //画线
            divider?.setBounds(left,top,right,bottom)
            divider?.draw(c)
        }

    }
}

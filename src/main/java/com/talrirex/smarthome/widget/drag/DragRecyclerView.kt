package com.talrirex.smarthome.widget.drag

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * A RecyclerView whose items can be re-ordered by dragging: a long press on an item tells the
 * DragCallback, which starts the drag with [startDrag]; moves go to the DragAdapter.
 */
class DragRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RecyclerView(context, attrs, defStyle) {

    private val helper = DragSortHelper()
    private val touchHelper = ItemTouchHelper(helper)

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            if (!helper.dragEnabled) return
            val child = findChildViewUnder(e.x, e.y) ?: return
            val holder = getChildViewHolder(child) ?: return
            val position = holder.adapterPosition
            if (position != NO_POSITION) {
                helper.dragCallback?.onDragStart(this@DragRecyclerView, holder, position)
            }
        }
    })

    init {
        touchHelper.attachToRecyclerView(this)
        addOnItemTouchListener(object : SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(e)
                return false
            }
        })
    }

    fun setDragEnabled(enabled: Boolean): DragRecyclerView? {
        helper.dragEnabled = enabled
        return this
    }

    fun setSwipeEnabled(enabled: Boolean): DragRecyclerView? {
        helper.swipeEnabled = enabled
        return this
    }

    fun setDragAdapter(adapter: DragAdapter): DragRecyclerView? {
        helper.dragAdapter = adapter
        return this
    }

    fun setDragCallback(callback: DragSortHelper.DragCallback): DragRecyclerView? {
        helper.dragCallback = callback
        return this
    }

    fun startDrag(viewHolder: ViewHolder) {
        touchHelper.startDrag(viewHolder)
    }
}

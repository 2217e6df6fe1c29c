/*
 * Touches pass through a GestureDetector that turns a long press into a DragCallback.onDragStart
 * call. An ItemTouchHelper driven by DragSortHelper performs the drag once startDrag is called.
 * The long-press path and startDrag both check the flags set through the chaining setters, and
 * DragSortHelper reads this view's dragEnabled and dragAdapter on every movement query.
 */
package com.talrirex.smarthome.widget.drag

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * A RecyclerView whose items are re-ordered by dragging: a long press on an item is reported to
 * the DragCallback (with swiping enabled), which may call startDrag; the moves go to the
 * DragAdapter.
 */
class DragRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {
    var dragEnabled = false
        private set
    var swipeEnabled = false
        private set
    var dragAdapter: DragAdapter? = null
        private set
    private var dragCallback: DragSortHelper.DragCallback? = null
    private val touchHelper = ItemTouchHelper(DragSortHelper(this))
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            if (!dragEnabled || !swipeEnabled) return
            val child = findChildViewUnder(e.x, e.y) ?: return
            val holder = getChildViewHolder(child)
            val position = holder.adapterPosition
            // An item with no adapter position, such as one being removed or awaiting a full data
            // change, is not reported.
            if (position != NO_POSITION) {
                dragCallback?.onDragStart(this@DragRecyclerView, holder, position)
            }
        }
    })

    init {
        // Attaching here lets the helper receive this view's touch events from construction on.
        touchHelper.attachToRecyclerView(this)
    }

    fun setDragEnabled(enabled: Boolean): DragRecyclerView {
        dragEnabled = enabled
        return this
    }

    fun setSwipeEnabled(enabled: Boolean): DragRecyclerView {
        swipeEnabled = enabled
        return this
    }

    fun setDragAdapter(adapter: DragAdapter?): DragRecyclerView {
        dragAdapter = adapter
        return this
    }

    fun setDragCallback(callback: DragSortHelper.DragCallback?): DragRecyclerView {
        dragCallback = callback
        return this
    }

    fun startDrag(viewHolder: ViewHolder) {
        // When dragging is disabled the request is ignored, even if a callback asked for it.
        if (dragEnabled) {
            touchHelper.startDrag(viewHolder)
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // The detector only watches the event stream; the result of super decides interception, so
        // scrolling and child clicks behave as in a plain RecyclerView.
        gestureDetector.onTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }
}

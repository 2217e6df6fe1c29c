package com.talrirex.smarthome.widget.drag

/**
 * An adapter whose items DragRecyclerView can re-order: canDragItem says whether the item at a
 * position may be moved over, canSwipeItem whether a long press on it may start a drag (the
 * DragCallback asks it), onItemMove moves it in the adapter's own list and notifies.
 */
interface DragAdapter {
    fun canDragItem(position: Int): Boolean

    fun canSwipeItem(position: Int): Boolean

    fun onItemMove(fromPosition: Int, toPosition: Int)
}

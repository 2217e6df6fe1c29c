package com.talrirex.smarthome.widget.drag

/**
 * An adapter whose items a DragRecyclerView can re-order.
 */
interface DragAdapter {
    /** Whether the item at [position] may be moved or take another item's place. */
    fun canDragItem(position: Int): Boolean

    /** Moves the item at [fromPosition] to [toPosition] in the data and notifies the move. */
    fun onItemMove(fromPosition: Int, toPosition: Int)

    /** Whether a drag may start from the item at [position]. */
    fun canSwipeItem(position: Int): Boolean
}

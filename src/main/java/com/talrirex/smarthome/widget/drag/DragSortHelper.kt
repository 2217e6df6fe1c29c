package com.talrirex.smarthome.widget.drag

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * The ItemTouchHelper callback of DragRecyclerView: items the DragAdapter allows move in every
 * direction, and each step of a drag is handed to DragAdapter.onItemMove. Nothing is swiped away.
 */
class DragSortHelper(private val recyclerView: DragRecyclerView) : ItemTouchHelper.Callback() {

    /**
     * Told when a long press lands on an item; the callback decides whether to start the drag
     * (DragRecyclerView.startDrag).
     */
    abstract class DragCallback {
        open fun onDragStart(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int) {
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val adapter = this.recyclerView.dragAdapter
        val position = viewHolder.adapterPosition
        if (!this.recyclerView.dragEnabled || adapter == null || position == RecyclerView.NO_POSITION
                || !adapter.canDragItem(position)) {
            return makeMovementFlags(0, 0)
        }
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        val adapter = this.recyclerView.dragAdapter ?: return false
        val to = target.adapterPosition
        if (to == RecyclerView.NO_POSITION || !adapter.canDragItem(to)) {
            return false
        }
        adapter.onItemMove(viewHolder.adapterPosition, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    // Drags start only through DragRecyclerView.startDrag, after the DragCallback agreed.
    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false
}

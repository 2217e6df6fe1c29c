package com.talrirex.smarthome.widget.drag

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * ItemTouchHelper callback of a DragRecyclerView: moves go to the DragAdapter while dragging is
 * enabled; drags are started by the DragRecyclerView (long press, then the DragCallback).
 */
class DragSortHelper : ItemTouchHelper.Callback() {

    /** Told when the user long-presses an item; call DragRecyclerView.startDrag to drag it. */
    abstract class DragCallback {
        open fun onDragStart(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int) {}
        open fun onDragFinished(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {}
    }

    var dragAdapter: DragAdapter? = null
    var dragEnabled = false
    /** Lets items move sideways as well (grids). */
    var swipeEnabled = false
    var dragCallback: DragCallback? = null

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.adapterPosition
        val adapter = dragAdapter
        if (!dragEnabled || adapter == null || position == RecyclerView.NO_POSITION || !adapter.canDragItem(position)) {
            return makeMovementFlags(0, 0)
        }
        var flags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        if (swipeEnabled || recyclerView.layoutManager is GridLayoutManager) {
            flags = flags or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        }
        return makeMovementFlags(flags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val adapter = dragAdapter ?: return false
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || !adapter.canDragItem(to)) {
            return false
        }
        adapter.onItemMove(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        dragCallback?.onDragFinished(recyclerView, viewHolder)
    }
}

/*
 * Runs the grid layout pass inside a guard so that an exception thrown while laying out children
 * is logged instead of leaving the method. In every other respect it is a plain GridLayoutManager
 * with the given span count.
 */
package com.talrirex.smarthome.device.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.talrirex.smarthome.common.utils.LogUtil

/**
 * Grid layout manager that logs layout errors instead of letting them crash.
 */
class DeagRecyclerManager : GridLayoutManager {
    companion object {
        const val TAG = "DeagRecyclerManager"
    }
    constructor(context: Context, spanCount: Int): super(context, spanCount) {

    }

    /**
     * IndexOutOfBoundsException is caught first, so it also gets a printed stack trace. Any other
     * Exception is only logged with its message. In both cases the pass just returns, and the
     * children may be only partly laid out.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            LogUtil.logError(TAG,"====onLayoutChildren err ====" + e.message);

        } catch (e: Exception) {
            LogUtil.logError(TAG,"====onLayoutChildren err ====" + e.message);
        }
    }
}

/*
 * Shows rooms as focusable tabs where keyboard or remote focus drives selection. When a tab gains
 * focus, its holder switches to the selected text style, stores its position in selectedPosition
 * and tells the listener; losing focus restores the normal style. Each bind re-registers the focus
 * listener and asks for focus again if the row sits at selectedPosition, so after a rebind focus
 * returns to the last focused tab. Holders are marked non-recyclable so a row's focus state is not
 * carried into another room.
 */
package com.talrirex.smarthome.home.decoration

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevio.elink.type.Room
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil

class RoomAdapter(val mDatas: MutableList<Room>, val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the tab to refocus on bind; starts at 0 so the first room takes focus on first
     * layout.
     */
    private var selectedPosition = 0
    private var listener: OnTabFocusListener? = null
    private val TAG = "RoomAdapter"

    inner class TabViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val labelView: TextView = view.findViewById(R.id.labelTab)
        fun bindItem(item: Room) {
            labelView.text = item.roomName
            itemView.setOnFocusChangeListener { view, hasFocus ->
                LogUtil.debug(TAG, "onFocusChangeListener:$view---$hasFocus")
                // Ignores focus gains from a holder that is no longer bound to a position, whose
                // adapterPosition reads NO_POSITION.
                if (hasFocus && adapterPosition != RecyclerView.NO_POSITION) {
                    labelView.setTextAppearance(mContext, R.style.TabLayoutTextSelectedStyle)
                    // Remembering the tab here is what lets bindItem refocus it after
                    // notifyDataSetChanged.
                    setSelectedPosition(adapterPosition)
                    listener?.onTabFocused(view, adapterPosition)
                } else {
                    labelView.setTextAppearance(mContext, R.style.TabLayoutTextNormalStyle)
                }
            }
            //将焦点定位在选中位置
            if (adapterPosition == selectedPosition) {
                itemView.requestFocusFromTouch()
            }
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.tab_item_view, parent, false)
        return TabViewHolder(view)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun setListener(removeListener: OnTabFocusListener) {
        this.listener = removeListener
    }

    fun bindHolder(holder: TabViewHolder, position: Int) {
        val item = mDatas[position]
        // Each row gets a fresh holder rather than a recycled one, so no holder keeps a focus
        // listener or text style from another room.
        holder.setIsRecyclable(false)
        holder.bindItem(item)
    }

    interface OnTabFocusListener {
        fun onTabFocused(view: View, position: Int)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as TabViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }
}

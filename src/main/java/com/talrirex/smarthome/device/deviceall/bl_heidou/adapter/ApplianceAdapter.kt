/*
 * Adapts a list of AddApplianceModel entries to a RecyclerView that mixes two kinds of row,
 * picking each row's layout from the entry's viewType. The list is assigned by reference, so the
 * fragment's list and this adapter's items are one object. onCreateViewHolder inflates the header
 * or item layout for a view type. onBindViewHolder then hands the entry to the holder, which fills
 * the views for its kind and routes taps to the one listener set through setOnItemClickListener.
 */
package com.talrirex.smarthome.device.deviceall.bl_heidou.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talrirex.smarthome.R
import com.talrirex.smarthome.device.deviceall.bl_heidou.model.AddApplianceModel

class ApplianceAdapter(mDatas: List<AddApplianceModel>) :
    RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

    private val items = mDatas
    /**
     * Only one listener is held, and a later call to setOnItemClickListener replaces it. Taps are
     * ignored while it is null.
     */
    private var listener: ItemClickListener? = null

    companion object {
        // View types: section header or selectable appliance
        val typeHeader = 0
        val typeItem = 1
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any value other than typeHeader falls through to the item layout in onCreateViewHolder.
        return items[position].viewType
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ApplianceViewHolder {
        if (viewType == typeHeader) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.add_appliance_header_item_view, parent, false)
            return ApplianceViewHolder(view, viewType)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.add_appliance_item_view, parent, false)
            return ApplianceViewHolder(view, viewType)
        }
    }

    override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    /**
     * viewType is fixed when the holder is created. RecyclerView only rebinds a holder to
     * positions of the same view type, so the branch in bind matches the layout that was inflated.
     */
    inner class ApplianceViewHolder(itemView: View, private val viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        // Header layouts lack the item views, so these may be null there
        private val nameText = itemView.findViewById<TextView>(R.id.tv_appliance_name)
        private val headerText: TextView? = itemView.findViewById(R.id.tv_head)
        private val icon = itemView.findViewById<ImageView>(R.id.img_appliance)

        fun bind(item: AddApplianceModel, position: Int) {
            if (viewType == typeHeader) {
                headerText?.text = item.title
            } else {
                // Items must carry an icon and headers need none; a null icon on an item throws
                // here.
                icon.setImageResource(item.icon!!)
                nameText.text = item.name
            }
            // A fresh listener is set on each bind and captures the position passed to that bind.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onItemClick(itemView, position)
                }
            })
        }
    }
}

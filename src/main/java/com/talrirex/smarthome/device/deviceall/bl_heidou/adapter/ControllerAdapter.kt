/*
 * Adapts a list of AddApplianceModel entries to a grid of identical controller cells, each showing
 * an icon and a name. The list is kept by reference. Every position uses the same layout because
 * getItemViewType is not overridden. Taps go, with the bound position, to the single listener set
 * through setOnItemClickListener.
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

class ControllerAdapter(mDatas: List<AddApplianceModel>) :
    RecyclerView.Adapter<ControllerAdapter.ControllerViewHolder>() {

    private val items = mDatas
    private var listener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ControllerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_controler_item_view, parent, false)
        return ControllerViewHolder(view)
    }

    override fun onBindViewHolder(holder: ControllerViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    inner class ControllerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * With nullable lookups and safe calls, a view is left untouched if the layout lacks it.
         */
        private val nameText: TextView? = itemView.findViewById(R.id.tv_controler_name)
        private val icon: ImageView? = itemView.findViewById(R.id.img_my_controler)
        fun bind(item: AddApplianceModel, position: Int) {
            // The icon value is still required: a null icon throws even when the view itself is
            // absent.
            icon?.setImageResource(item.icon!!)
            nameText?.text = item.name
            // The listener is replaced on every bind, so the captured position follows the row the
            // holder currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onItemClick(itemView, position)
                }
            })
        }
    }
}

/*
 * Shows a list of Product items in a RecyclerView, one device_item_view row each, with an image
 * loaded through Glide and the product name, and reports row clicks to a listener set after
 * construction. onBindViewHolder hands each Product and its index to the holder's bind, which
 * fills the views and attaches the click handler.
 */
package com.talrirex.smarthome.device.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.type.Product
import com.talrirex.smarthome.R

class DeviceAdapter(val mContext: Context, private val mData: List<Product>) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {
    /**
     * Optional; while it is null, row clicks do nothing. The click handler reads this field when
     * the click happens, not when the row binds, so setting it after rows are shown still takes
     * effect.
     */
    private var listener: DeviceClickListener? = null

    fun setListener(listener: DeviceClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.device_item_view, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bind(mData[position], position)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView? = itemView.findViewById(R.id.icon)
        private val nameView: TextView?

        init {
            this.nameView = itemView.findViewById(R.id.name)
        }

        fun bind(item: Product, position: Int) {
            // A null or empty imgUrl falls back to the bundled img_test_tv drawable; otherwise
            // Glide loads the URL into the same view.
            if (TextUtils.isEmpty(item.imgUrl)) {
                Glide.with(mContext).load(R.drawable.img_test_tv).into(iconView!!)
            } else {
                Glide.with(mContext).load(item.imgUrl).into(iconView!!)
            }
            if (nameView != null) {
                nameView.text = item.productName
            }

            // The position sent to the listener is the index captured at this bind.
            itemView.setOnClickListener {
                listener?.onItemClick(itemView, position)
            }
        }
    }

    interface DeviceClickListener {
        //设备被点击时
        fun onItemClick(view: View, position: Int)
    }
}

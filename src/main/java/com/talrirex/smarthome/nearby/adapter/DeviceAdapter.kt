/*
 * Shows a list of DeviceInfo entries in a RecyclerView, one row per device inflated from the
 * nearby_tv_item_view layout, and reports row taps to an optional OnItemClickListener.
 * onCreateViewHolder and onBindViewHolder hand off to createDeviceViewHolder and
 * bindDeviceViewHolder, which inflate a row and then fill it from devices by position. The devices
 * list and the listener are read at bind and click time, so setListener works even after rows
 * already exist.
 */
package com.talrirex.smarthome.nearby.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.pritelor.source.aidl.DeviceInfo
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.ShadowDrawable
import com.talrirex.smarthome.remotecontrol.R

class DeviceAdapter(
    private var devices: List<DeviceInfo>,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createDeviceViewHolder is the only place holders are made and
        // viewType is ignored, so every holder is a DeviceViewHolder.
        bindDeviceViewHolder(holder as DeviceViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createDeviceViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    fun createDeviceViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.nearby_tv_item_view, parent, false)
        return DeviceViewHolder(view)
    }

    fun bindDeviceViewHolder(holder: DeviceViewHolder, position: Int) {
        // position stays within 0 until devices.size because getItemCount reports that same list's
        // size.
        holder.bind(devices[position], position)
    }

    fun setDevices(infos: List<DeviceInfo>) {
        // Only the reference is swapped; getItemCount and later binds read the new list.
        devices = infos
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val iconContainer: FrameLayout = itemView.findViewById(R.id.fy_img)

        fun bind(item: DeviceInfo, position: Int) {
            nameView.text = item.deviceName
            // The shadow is applied on every bind because holders are reused across rows.
            ShadowDrawable.applyShadow(iconContainer, -1, DensityUtil.dpToPx(context, 6f), Color.parseColor("#99999999"), DensityUtil.dpToPx(context, 2f), 0, 0)
            itemView.setOnClickListener {
                // The listener is looked up at tap time, so a null listener makes taps do nothing;
                // the position sent is the one captured at the last bind.
                listener?.onItemClick(itemView, position)
            }
        }
    }
}

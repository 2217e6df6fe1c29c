/*
 * Lists the user's shared devices from HouseInfo entries, showing each device's image, its alias
 * and how many friends have accepted the share, and forwards row taps to a
 * ShareDeviceClickListener. The image URL is not taken from HouseInfo: it comes from DeviceManager
 * by deviceId, with circle choosing a round crop. The adapter keeps no selection state and only
 * renders the list it was given.
 */
package com.talrirex.smarthome.share.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.raltevio.elink.type.HouseInfo
import com.raltevio.elink.type.SharedRequestStatus
import com.talrirex.smarthome.R
import com.talrirex.smarthome.manager.DeviceManager

/**
 * 共享设备适配器
 */
class ShareDeviceAdapter(
    val context: Context, private val devices: List<HouseInfo>,
    val circle: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: ShareDeviceClickListener? = null

    fun setListener(listener: ShareDeviceClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = inflateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder as ShareDeviceViewHolder, position)

    /**
     * The row count follows the list passed at construction, which the adapter holds by reference
     * and never changes.
     */
    override fun getItemCount(): Int = devices.size

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): ShareDeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.share_device_item_view, parent, false)
        return ShareDeviceViewHolder(view)
    }

    private fun bindItem(viewHolder: ShareDeviceViewHolder, position: Int) {
        viewHolder.bindItem(devices[position], position)
    }

    inner class ShareDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarView = itemView.findViewById<ImageView>(R.id.iv_device_avatar)
        private val nameView = itemView.findViewById<TextView>(R.id.tv_device_name)
        private val infoView = itemView.findViewById<TextView>(R.id.tv_share_device_info)

        fun bindItem(item: HouseInfo, position: Int) {
            // When DeviceManager finds no device for this id, no image load is started for the
            // row.
            DeviceManager.instance.findFullDevice(item.deviceId)?.let {
                if (circle) {
                    Glide.with(context).load(it.imgUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(avatarView)
                } else {
                    Glide.with(context).load(it.imgUrl).into(avatarView)
                }
            }
            // Counts only statuses equal to the accepted description; for example, three friends
            // with one pending and two accepted gives 2.
            val friendsCount = item.sharedStatus.count {
                it.sharedInfo == SharedRequestStatus.SHARED_STATUS_ACCEPTED.desc
            }
            nameView?.text = item.deviceAliasName
            infoView?.text = "共享${friendsCount} 个好友"
            itemView.setOnClickListener {
                // Reports the position from the last bind, which indexes the devices list as it
                // stood at that bind.
                listener?.onItemClick(itemView, position)
            }
        }
    }

    interface ShareDeviceClickListener {

        fun onItemClick(itemView: View, position: Int)
    }
}

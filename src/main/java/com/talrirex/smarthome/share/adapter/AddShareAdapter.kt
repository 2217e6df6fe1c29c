/*
 * Lists shareable devices as rows with an avatar, a name and a check box, and reports row taps to
 * one AddShareClickListener set through setListener. Each row's ShareDeviceModel carries the
 * device as JSON, which is parsed at bind time into a Device for its image URL and alias name;
 * circle picks whether the image is cropped round. The check box only mirrors isSelected, and
 * nothing here writes that flag, so the listener must update the model and refresh the list for a
 * tap to show.
 */
package com.talrirex.smarthome.share.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.raltevio.elink.type.Device
import com.talrirex.smarthome.R
import com.talrirex.smarthome.share.model.ShareDeviceModel

/**
 * 添加分享适配器
 *
 */
class AddShareAdapter(
    val context: Context,
    val devices: List<ShareDeviceModel>,
    val circle: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setListener is called; taps made before then are dropped by the safe call.
     */
    private var listener: AddShareClickListener? = null

    fun setListener(listener: AddShareClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = inflateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder as AddShareViewHolder, position)

    override fun getItemCount(): Int = devices.size

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): AddShareViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.add_share_item_view, parent, false)
        return AddShareViewHolder(view)
    }

    private fun bindItem(viewHolder: AddShareViewHolder, position: Int) {
        viewHolder.bindItem(devices[position], position)
    }

    inner class AddShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarView = itemView.findViewById<ImageView>(R.id.iv_device_avatar)
        private val titleView = itemView.findViewById<TextView>(R.id.tv_device_name)
        private val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)

        fun bindItem(item: ShareDeviceModel, position: Int) {
            // Parsing runs on every bind; if it yields null, no image load starts and the name is
            // not set for this row.
            Device.fromJson(item.device)?.let { device ->
                if (circle) {
                    // With circle set, the image goes through the CircleCrop bitmap transformation.
                    // Otherwise it loads unchanged.
                    Glide.with(context).load(device.imgUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(avatarView)
                } else {
                    Glide.with(context).load(device.imgUrl).into(avatarView)
                }
                titleView?.text = device.aliasName
            }
            checkBox.isChecked = item.isSelected
            itemView.setOnClickListener {
                // The toggled value is read from the list at the row's current adapter position,
                // so tapping an unselected row reports true.
                val selected = !devices[adapterPosition].isSelected
                listener?.onShareItemClick(itemView, position, selected)
            }
        }
    }

    interface AddShareClickListener {

        fun onShareItemClick(itemView: View?, position: Int, selected: Boolean)
    }
}

/*
 * Shows share requests as rows, one DeviceInfo2 each, with device icon, alias, sender, and agree
 * and reject buttons whose taps go to a ReceiveShareActionListener. Each row's look comes from
 * sharedStatus.sharedInfo, which picks the agree button's label and whether that button is
 * enabled. The buttons report adapterPosition at tap time, so the listener should index the same
 * devices list the adapter was given.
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
import com.raltevio.elink.type.DeviceInfo2
import com.raltevio.elink.type.SharedRequestStatus
import com.talrirex.smarthome.R
import com.talrirex.smarthome.share.ShareDeviceActivity

/**
 * 接收分享
 *
 */
class ReceiveShareAdapter(
    val shareType: Int,
    val context: Context,
    private val devices: List<DeviceInfo2>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: ReceiveShareActionListener? = null

    fun setListener(listener: ReceiveShareActionListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = inflateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder as ReceiveShareViewHolder, position)

    override fun getItemCount(): Int = devices.size

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): ReceiveShareViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.receive_share_item_view, parent, false)
        return ReceiveShareViewHolder(view)
    }

    private fun bindItem(viewHolder: ReceiveShareViewHolder, position: Int) {
        viewHolder.bindItem(devices[position], position)
    }

    inner class ReceiveShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarView = itemView.findViewById<ImageView>(R.id.iv_device_avatar)
        private val titleView = itemView.findViewById<TextView>(R.id.tv_device_name)
        private val fromView = itemView.findViewById<TextView>(R.id.tv_from)
        private val agreeButton = itemView.findViewById<TextView>(R.id.btn_agree)
        private val rejectButton = itemView.findViewById<TextView>(R.id.tv_reject)

        fun bindItem(item: DeviceInfo2, position: Int) {
            Glide.with(context).load(item.deviceIcon).into(avatarView)
            titleView?.text = item.deviceAliasName
            // The sender line is written only for TYPE_RECEIVE; for any other shareType this code
            // leaves that view's text as it is.
            if (shareType == ShareDeviceActivity.TYPE_RECEIVE) {
                fromView?.text = "来自 " + item.sharedStatus.friendNickName
            }
            // Pending is detected by comparing against a fixed display string, so pending rows
            // show the agree label and all other rows show the raw status text.
            val isPending = item.sharedStatus.sharedInfo == "等待中"
            agreeButton.text = item.sharedStatus.sharedInfo
            if (isPending) {
                agreeButton.text = "同意"
            }
            itemView.isClickable = true
            // Only the accepted status disables the button; both branches are needed because a
            // recycled holder keeps the enabled state of the row it showed before.
            if (item.sharedStatus.sharedInfo == SharedRequestStatus.SHARED_STATUS_ACCEPTED.desc) {
                agreeButton.isEnabled = false
            } else {
                agreeButton.isEnabled = true
            }
            agreeButton.setOnClickListener {
                // adapterPosition is looked up when the tap happens rather than captured at bind,
                // so it follows inserts or removals made after the bind.
                listener?.onAgree(itemView, adapterPosition)
            }
            rejectButton.setOnClickListener {
                listener?.onReject(itemView, adapterPosition)
            }
        }
    }

    interface ReceiveShareActionListener {

        fun onAgree(itemView: View, position: Int)

        fun onReject(itemView: View, position: Int)
    }
}

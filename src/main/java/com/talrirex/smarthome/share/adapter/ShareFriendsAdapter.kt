/*
 * Lists the friends a device is shared with, one SharedStatus per row showing avatar, nickname,
 * and share time with status, and reports presses of each row's action view to a
 * ShareFriendClickListener. Only that action view gets a click listener; the row itself is made
 * clickable but has none attached.
 */
package com.talrirex.smarthome.share.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.type.SharedStatus
import com.talrirex.smarthome.R

/**
 * 共享好友
 *
 */
class ShareFriendsAdapter(val context: Context, private val friends: List<SharedStatus>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setListener runs, so taps made before that do nothing.
     */
    private var listener: ShareFriendClickListener? = null

    fun setListener(listener: ShareFriendClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = inflateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder as ShareFriendViewHolder, position)

    override fun getItemCount(): Int = friends.size

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): ShareFriendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.share_friends_item_view, parent, false)
        return ShareFriendViewHolder(view)
    }

    private fun bindItem(viewHolder: ShareFriendViewHolder, position: Int) {
        viewHolder.bindItem(friends[position], position)
    }

    inner class ShareFriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarView = itemView.findViewById<ImageView>(R.id.iv_avatar)
        private val nameView = itemView.findViewById<TextView>(R.id.tv_friends_name)
        private val resultView = itemView.findViewById<TextView>(R.id.tv_share_result)
        private val actionView = itemView.findViewById<TextView>(R.id.tv_reject)

        /**
         * Suppresses the lint warning about text built by string concatenation rather than from
         * resources.
         */
        @SuppressLint("SetTextI18n")
        fun bindItem(item: SharedStatus, position: Int) {
            Glide.with(context).load(item.friendIcon).into(avatarView)
            nameView?.text = item.friendNickName
            // Time and status are joined by two spaces on a single line, showing whatever text
            // createTime and sharedInfo hold.
            resultView?.text = "${item.createTime}  ${item.sharedInfo}"
            itemView.isClickable = true
            actionView.setOnClickListener {
                // The listener gets the bind-time position and the whole row view, not the action
                // view that was tapped.
                listener?.onItemClick(itemView, position)
            }
        }
    }

    interface ShareFriendClickListener {

        fun onItemClick(itemView: View, position: Int)
    }
}

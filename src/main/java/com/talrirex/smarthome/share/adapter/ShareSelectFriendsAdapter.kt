/*
 * Shows a list of ShareSelectFriendsModel items, each in one of three layouts chosen by the item's
 * own viewType: a header row, a friend row with avatar, name and ID, or another row with an icon
 * and a title. RecyclerView gets the type from getItemViewType, and createItemHolder inflates the
 * matching layout. bindData then looks up only that layout's views and fills them from mDatas at
 * the bound position. Clicks on rows that are not headers go to the listener registered through
 * setListener, along with the row view and its position.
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
import com.talrirex.smarthome.R
import com.talrirex.smarthome.share.model.ShareSelectFriendsModel

/**添加共享，选择用户,选择好友列表，新加好友列表*/
class ShareSelectFriendsAdapter(val mContext: Context, val mDatas: List<ShareSelectFriendsModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the clicked row's view and its adapter position; header rows never trigger it.
     */
    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    /**
     * Null until setListener is called; it is read at click time, so clicks while it is null are
     * dropped.
     */
    private var listener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * viewType is the value RecyclerView passed to onCreateViewHolder; bindData uses it to decide
     * which view ids exist in this row's layout.
     */
    inner class ShareItemViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView) {
        private var headerText: TextView? = null

        private var avatar: ImageView? = null
        private var nameText: TextView? = null//好友名字
        private var idText: TextView? = null//ID号

        private var iconView: ImageView? = null//其他选项图标
        private var otherText: TextView? = null//其他标题栏

        fun bindData(item: ShareSelectFriendsModel, position: Int) {

            // Only the fields for this holder's type are ever assigned, so the null-safe writes
            // below touch just this row's own views.
            if (viewType == headerType) {
                headerText = itemView.findViewById(R.id.tv_head) as TextView
            } else if (viewType == friendType) {
                avatar = itemView.findViewById(R.id.item_main_listv_image) as ImageView
                nameText = itemView.findViewById(R.id.tv_friends_name) as TextView
                idText = itemView.findViewById(R.id.tv_friend_id) as TextView
            } else {
                iconView = itemView.findViewById(R.id.img_type_icon) as ImageView
                otherText = itemView.findViewById(R.id.tv_share_topic_title) as TextView
            }

            // The title field serves as the header text, the friend name and the other title,
            // depending on the row type.
            headerText?.text = mDatas[position].title//头部文字

            avatar?.let {//好友头像
                // Friend and other rows need a non-null icon, because the !! throws otherwise;
                // Glide loads it asynchronously into the row's image.
                Glide.with(mContext).load(mDatas[position].icon!!)
                        .into(it)
            }
            nameText?.text = mDatas[position].title//好友名字

            // For example, a userId of 1024 is shown as "ID: 1024".
            idText?.text = "ID: ${mDatas[position].userId}"//好友ID

            iconView?.let {//其他选项的图标
                Glide.with(mContext).load(mDatas[position].icon!!)
                        .into(it)
            }
            otherText?.text = mDatas[position].title//其他标题

            // Each bind replaces the previous click listener, so the position captured here is the
            // one the row currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.let {
                        // Header rows swallow clicks even when a listener is set.
                        if (viewType != headerType) {
                            it.onItemClick(itemView, position)
                        }
                    }
                }
            })
        }

    }

    /**
     * These must match the viewType values stored in the models; they are shared by every adapter
     * instance.
     */
    companion object {
        var headerType = 0
        var friendType = 1
        var otherType = 2
    }

    /**
     * Any type other than header or friend falls to the else branch, so 2 and any unknown value
     * get the other layout.
     */
    fun createItemHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder {
        when (viewType) {
            headerType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.share_select_friends_header_item_view, parent, false)
                return ShareItemViewHolder(view, viewType)
            }
            friendType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.share_select_friends_friend_item_view, parent, false)
                return ShareItemViewHolder(view, viewType)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.share_select_friends_other_item_view, parent, false)
                return ShareItemViewHolder(view, viewType)
            }

        }
    }

    fun bindItem(holder: ShareItemViewHolder, position: Int) {
        holder.bindData(mDatas[position], position)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * The per-item type chosen here is what RecyclerView hands to onCreateViewHolder and what the
     * holder stores.
     */
    override fun getItemViewType(position: Int): Int {
        return mDatas[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ShareItemViewHolder
        // instances.
        bindItem(holder as ShareItemViewHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(group, viewType)
    }
}

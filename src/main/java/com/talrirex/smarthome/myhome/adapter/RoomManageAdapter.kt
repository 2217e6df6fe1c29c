/*
 * Lists Room entries from item_room rows for room management, supporting two actions per row: open
 * and delete. The icon drawable comes from RoomManager's icon-type mapping and is loaded with
 * Glide. The row shows the name and device count. Both the row and its delete text report
 * holder.adapterPosition, read at click time, to an optional OnRoomActionListener.
 */
package com.talrirex.smarthome.myhome.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.type.Room
import com.talrirex.smarthome.R
import com.talrirex.smarthome.manager.RoomManager

class RoomManageAdapter(private val context: Context,private val rooms:List<Room>):RecyclerView.Adapter<RoomManageAdapter.RoomManageViewHolder>() {

    /**
     * Null until setOnRoomActionListener is called; both click handlers then do nothing.
     */
    private var listener: OnRoomActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomManageViewHolder {
        val view = LayoutInflater.from(parent?.getContext()).inflate(R.layout.item_room, parent, false)
        return RoomManageViewHolder(view)
    }

    fun setOnRoomActionListener(listener: OnRoomActionListener){
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RoomManageViewHolder, position: Int) {

        // Requests are tied to the adapter's context, not the parent view's.
        val requestManager = Glide.with(context)
        // The room manager maps the room's icon type to a drawable.
        val roomManage = RoomManager.instance
        // the room's icon type is mapped to a drawable resource by the manager
        requestManager.load(roomManage.getRoomIcon(rooms[position].icon)).into(holder.icon)
        holder.nameText?.text = rooms[position].roomName
        holder.rootView.setOnClickListener { listener?.onItemClick(holder.rootView,holder.adapterPosition)  }

        // The count is shown with a space before the unit, e.g. deviceCount 4 gives "4 个设备".
        holder.countText ?.text = "${rooms[position].deviceCount} 个设备"
        // The count view is forced visible on every bind.
        holder.countText.visibility = View.VISIBLE
        // Reports itemView, which is the same view as rootView, and the position at the moment of
        // the click.
        holder.deleteText.setOnClickListener{
            listener?.onDeleteClick(holder.itemView,holder.adapterPosition)
        }

    }
    override fun getItemCount() = rooms.size

    interface OnRoomActionListener{
        fun onItemClick(view: View,position: Int)
        fun onDeleteClick(view: View,position: Int)
    }

    /**
     * Equality comes only from rootView; all four views are looked up once per holder and exposed
     * for onBindViewHolder.
     */
    data class RoomManageViewHolder(val rootView: View):RecyclerView.ViewHolder(rootView){
        val icon = rootView.findViewById(R.id.img_room_icon)as ImageView
        val nameText = rootView.findViewById(R.id.tv_room_name) as TextView
        val countText = rootView.findViewById(R.id.tv_device_count)as TextView
        val deleteText = rootView.findViewById(R.id.tv_delete)as TextView

        override fun toString() = "VH(view=$rootView)"
    }
}

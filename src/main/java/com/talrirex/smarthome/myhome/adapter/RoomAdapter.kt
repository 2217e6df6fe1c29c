/*
 * Shows RoomModel entries in a RecyclerView using item_room1 rows. The holder is a plain nested
 * class that only looks up and exposes its views. onBindViewHolder does the binding itself: a
 * Glide icon load, the room name, and a click handler. The click handler reports
 * holder.adapterPosition, read when the click happens, to the optional listener.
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
import com.talrirex.smarthome.R
import com.talrirex.smarthome.myhome.model.RoomModel

class RoomAdapter(private val context:Context,private val mData:List<RoomModel>):RecyclerView.Adapter<RoomAdapter.RoomViewHolder>(){
    private var listener:OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val view = LayoutInflater.from(parent?.getContext()).inflate(R.layout.item_room1,parent,false)
        return  RoomViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        Glide.with(context).load(mData[position].getRoomIcon()).into(holder.icon)
        holder.nameText.text = mData[position].getRoomName()
        // adapterPosition is read at click time rather than captured here, so it follows the
        // holder's current place in the adapter; it can be RecyclerView.NO_POSITION if the holder
        // is no longer bound.
        holder.rootView.setOnClickListener { listener?.onItemClick(holder.rootView,holder.adapterPosition) }
    }

    override  fun getItemCount() = mData.size

    /*
    定义一个自己的OnItemClickListener，这个接口的实现将会向他的使用者提供方法设置点击事件(接口的回调)
     */
    interface OnItemClickListener{
        fun onItemClick(view: View,position: Int)
    }

    /**
     * Being a data class, equality and hashCode come from rootView alone; toString is overridden
     * to the short form below.
     */
    data class RoomViewHolder(val rootView:View):RecyclerView.ViewHolder(rootView){
        val icon  = rootView.findViewById(R.id.img_room_icon)as ImageView
        val nameText = rootView.findViewById(R.id.tv_room_name)as TextView

        override fun toString() = "VH(view=$rootView)"
    }

}

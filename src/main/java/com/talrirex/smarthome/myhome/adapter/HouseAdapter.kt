/*
 * Shows House entries in a RecyclerView, one row per house from house_list_item. onBindViewHolder
 * passes the house and its position to the inner holder, which fills the name and a room/device
 * summary line and wires the row click. Clicks are forwarded to an optional listener set via
 * setOnItemClickListener, reporting the bind-time position.
 */
package com.talrirex.smarthome.myhome.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.raltevio.elink.type.House
import com.talrirex.smarthome.R

class HouseAdapter(private val context: Context, private val houses: List<House>):RecyclerView.Adapter<HouseAdapter.HouseViewHolder>(){

    private var listener: OnItemClickListener? =null

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    inner class HouseViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val icon  = itemView.findViewById(R.id.house_status_icon) as ImageView?
        private val nameText = itemView.findViewById(R.id.house_name) as TextView?
        private val infoText = itemView.findViewById(R.id.house_simple_info) as TextView?
        fun bind(item:House,position: Int){
            nameText?.text = item.houseName
            // Combines both counts in one string, e.g. roomCount 2 and deviceCount 5 give "2个房间
            // 5个设备".
            infoText?.text = "${item.roomCount}个房间    ${item.deviceCount}个设备"

            // The listener is looked up at click time through the inner class, so setting it later
            // still takes effect.
            itemView.setOnClickListener { listener?.onItemClick(itemView,position)}

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HouseViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.house_list_item,parent,false)
        return HouseViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: HouseViewHolder, position: Int) {
        holder.bind(houses[position],position)
    }

    override fun getItemCount(): Int {
        return houses.size
    }

    interface OnItemClickListener{
        fun onItemClick(view: View,position: Int)
    }
}

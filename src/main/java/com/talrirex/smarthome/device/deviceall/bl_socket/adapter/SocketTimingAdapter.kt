/*
 * Renders timing entries as rows showing open and close times, repeat days and an on/off switch.
 * It keeps the caller's list rather than a copy, so getItemCount and bind read whatever the list
 * holds at that moment. Rows report taps through an optional listener, and the RecyclerView
 * callbacks delegate to createItemViewHolder and bindItemViewHolder.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrirex.smarthome.R
import com.talrirex.smarthome.device.deviceall.bl_socket.model.SocketTimingModel
import com.talrirex.smarthome.widget.SwitchButton

class SocketTimingAdapter(private val data: MutableList<SocketTimingModel>):RecyclerView.Adapter<SocketTimingAdapter.TimingViewHolder>() {

    /**
     * Null until set, so taps before that do nothing.
     */
    private var listener: OnItemClickListener? = null
    interface OnItemClickListener{
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    /**
     * Views are looked up once per holder and reused for every bind, which is why bind overwrites
     * every field.
     */
    inner class TimingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val itemRoot = itemView
        private val openTimeText = itemView.findViewById<TextView>(R.id.tv_open_time)
        private val closeTimeText = itemView.findViewById<TextView>(R.id.tv_close_time)
        private val repeatText = itemView.findViewById<TextView>(R.id.tv_repeat_date)
        private val switchButton = itemView.findViewById<SwitchButton>(R.id.sb_enable)

        fun bind(item:SocketTimingModel,position: Int){
            openTimeText?.text = item.openTime
            closeTimeText?.text = item.closeTime
            // Repeat days are joined with single spaces after a fixed prefix; for example, days
            // [A, B] give the prefix then "A B". An empty list leaves only the prefix and a
            // trailing space.
            repeatText?.text = "重复 ${item.repeatWeekDate.joinToString(" ")}"
            // isOn true maps to OPEN, false to CLOSE.
            switchButton?.setState(if(item.isOn) SwitchButton.State.OPEN else SwitchButton.State.CLOSE)
            // Re-registered on each bind so the captured position is the one just bound; itemRoot
            // is itemView, so the view passed on is the row itself.
            itemRoot.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    listener?.onItemClick(view,position)
                }
            })
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder{
        return TimingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bl_socket_timing_itemview,parent,false))
    }

    fun bindItemViewHolder(holder: TimingViewHolder, position: Int){
        holder.bind(data[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: TimingViewHolder, position: Int) {
        bindItemViewHolder(holder,position)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}

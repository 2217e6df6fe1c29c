/*
 * Shows weekday entries in a RecyclerView, one row per WeekDayModel, with the name and a select
 * mark that appears only for selected items. onCreateViewHolder inflates a row and
 * onBindViewHolder fills it from the list by position. Tapping a row changes no selection here; it
 * only reports the row and its position to the listener given by setListener.
 */
package com.talrirex.smarthome.scene.effecttime.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.scene.effecttime.model.WeekDayModel

//选择日期adapter
class WeekdayAdapter(private val mContext: Context, private val mWeekdays: List<WeekDayModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setListener is called, so clicks before then are ignored.
     */
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_weekday, viewGroup, false)
        return WeekdayViewHolder(view)
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * The cast holds because onCreateViewHolder only creates WeekdayViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        (holder as WeekdayViewHolder).bind(mWeekdays[i])
    }

    override fun getItemCount(): Int {
        return mWeekdays.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class WeekdayViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView){
        //日期名字
        private val nameView = rootView.findViewById<TextView>(R.id.tv_weekday_name)
        //日期是否被选中
        private val selectView = rootView.findViewById<ImageView>(R.id.img_select)

        fun bind(item: WeekDayModel) {
            nameView?.text = item.weekdayName
            // INVISIBLE rather than GONE keeps the mark's space in the layout.
            selectView?.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
            // adapterPosition is read when the click happens, not at bind time, so it follows
            // later moves; it can be -1 while the row is being removed.
            rootView.setOnClickListener { v -> listener?.onItemClick(rootView, adapterPosition) }
        }
    }
}

/*
 * Lists the user's houses inside a popup and marks the current house in a highlight color.
 * RecyclerView calls createHolder, which inflates a row and captures the context, before
 * bindHolder, which compares each house id with HouseManager's current id to pick the text color.
 * Tapping a row hands its position to the registered listener and closes the popup, so setListener
 * must run before any row is tapped.
 */
package com.talrirex.smarthome.home.decoration

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.raltevio.elink.type.House
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.HouseManager

class HomeListAdapter(private val data: MutableList<House>, private val popupWindow: PopupWindow)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    /**
     * Set in createHolder; bindHolder reads it for the unselected color, which works because a
     * holder is always created before it is bound.
     */
    private lateinit var mContext: Context

    interface OnItemClickListener {
        fun onItemSelected(position: Int)
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as HomeViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun createHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item, parent, false)
        mContext = parent.context
        return HomeViewHolder(view)
    }


    fun bindHolder(holder: HomeViewHolder, position: Int) {
        val home: TextView
        home = holder.titleView
        home.text = data[position].houseName
        // Read on every bind, so calling notifyDataSetChanged after switching house moves the
        // highlight to the new row.
        val currentHouseId = HouseManager.instance.getCurrentHouseId()
        val textColor: Int

        if (currentHouseId == data[position].houseId) {
            LogUtil.debug("HomeListAdapter", "=====" + data[position].houseName)
            textColor = Color.parseColor("#02BCEF")
        } else {
            // Context.getColor exists only from API 23; older devices go through
            // Resources.getColor.
            textColor = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> mContext.getColor(R.color.room_unselected_color)
                else -> mContext.resources.getColor(R.color.room_unselected_color)
            }
        }

        home.setTextColor(textColor)
        holder.itemView.setOnClickListener {
            // Position is the one captured at bind time; non-null assertion throws if no listener
            // was set.
            listener!!.onItemSelected(position)
            popupWindow.dismiss()
        }
    }

    class HomeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.homeTitle)
    }
}

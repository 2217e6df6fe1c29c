/*
 * Turns a list of IconModel into grid cells, each an ImageView from item_icon whose background
 * comes from the item's thirdIcon, and passes cell taps to one optional listener.
 */
package com.talrirex.smarthome.scene.selecticon.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.manager.IconManager.IconModel

class IconAdapter(private val iconList: List<IconModel>, private val context: Context) : RecyclerView.Adapter<IconAdapter.IconViewHolder>() {

    /**
     * Null until setOnIconClickListener is called; taps before that are dropped by the safe call
     * in bind.
     */
    private var itemClickListener: OnIconClickListener? = null

    interface OnIconClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnIconClickListener(listener: OnIconClickListener) {
        this.itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_icon, parent, false)
        return IconViewHolder(view)
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        holder.bind(iconList[position])
    }

    override fun getItemCount(): Int {
        return iconList.size
    }

    inner class IconViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val imgIcon: ImageView = view.findViewById(R.id.img_icon)
        fun bind(item: IconModel) {
            val drawable = name.gudong.a.a_2.a(context, item.thirdIcon)
            // The drawable is set as the background, not the image source.
            imgIcon.background = drawable
            imgIcon.setOnClickListener {
                // adapterPosition is read at tap time, so it gives the holder's current position,
                // or RecyclerView.NO_POSITION (-1) if the item is no longer bound.
                itemClickListener?.onItemClick(view, adapterPosition)
            }
        }
    }

}

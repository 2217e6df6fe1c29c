/*
 * Binds a mutable list of scenes to drag-and-swipe rows of the manual scene layout, showing each
 * scene's icon, its name and its number of distinct linked devices. onItemMove is called through
 * DragAdapter. It shifts one scene to a new index by adjacent swaps, then notifies the
 * RecyclerView so only the moved row animates. Row clicks go to the private listener field, read
 * when the click happens; while it is null a click does nothing.
 */
package com.talrirex.smarthome.scene.managerscene.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.manager.IconManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.widget.drag.DragAdapter
import java.util.Collections
import java.util.HashMap

/**
 * onItemMove reorders scenes in place, so the caller's list sees the new order.
 */
class ManualSceneAdapter(val context: Context, private val scenes: MutableList<Scene>, private val showLine: Boolean) : RecyclerView.Adapter<ManualSceneAdapter.ManualSceneViewHolder>(), DragAdapter
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManualSceneViewHolder
    {
        // Every view type uses the same layout, so viewType is ignored.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.manual_scene_item, parent, false)
        return ManualSceneViewHolder(v)
    }

    override fun onBindViewHolder(holder: ManualSceneViewHolder, position: Int)
    {
        holder.bind(scenes[position])
    }

    override fun getItemCount(): Int
    {
        return scenes.size
    }

    override fun canSwipeItem(position: Int): Boolean
    {
        // Every row may be swiped and dragged; the position is never checked.
        return true
    }

    override fun canDragItem(position: Int): Boolean
    {
        return true
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int)
    {
        // Move the item one step at a time so the items in between keep their order
        if (fromPosition < toPosition)
        {
            // Moving from 1 to 3 swaps (1,2) then (2,3): the scene from 1 ends at 3, and the
            // scenes from 2 and 3 slide to 1 and 2.
            for (i in fromPosition until toPosition)
            {
                Collections.swap(scenes, i, i + 1)
            }
        } else
        {
            // Moving from 3 to 1 swaps (3,2) then (2,1). When both positions are equal, this range
            // is empty and only the notification is sent.
            for (i in fromPosition downTo toPosition + 1)
            {
                Collections.swap(scenes, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    inner class ManualSceneViewHolder : RecyclerView.ViewHolder
    {
        private val icon: ImageView
        private val nameView: TextView
        private val countView: TextView
        private val executeButton: Button

        constructor(itemView: View) : super(itemView)
        {
            icon = itemView.findViewById(R.id.iv_scene)
            nameView = itemView.findViewById(R.id.tv_scene_name)
            countView = itemView.findViewById(R.id.tv_devices_count)
            executeButton = itemView.findViewById(R.id.btn_execute)
        }

        fun bind(item: Scene)
        {
            // The icon is loaded only when IconManager finds a match; otherwise the ImageView is
            // left untouched.
            val sceneIcon = IconManager.instance.findIcon(item.sceneIcon)
            if (sceneIcon != null)
            {
                Glide.with(context).load(sceneIcon.icon).into(icon)
            }
            nameView.text = item.sceneName
            SceneManager.instance.removeUnknownItems(item.actions.deviceControl)
            // Keyed by device ID, so several controls on one device count once: controls on
            // devices A, A and B give 2. removeUnknownItems runs first, so the count follows the
            // list as that call leaves it.
            val itemCounter = HashMap<String, String>()
            for (deviceControlItem in item.actions.deviceControl)
            {
                itemCounter.put(deviceControlItem.deviceId, deviceControlItem.statusKey)
            }
            countView.text = "${itemCounter.size}个联动设备"
            itemView.setOnClickListener {
                val itemClickListener = listener
                // adapterPosition is read at click time, not captured at bind, because onItemMove
                // reorders rows without rebinding them.
                itemClickListener?.onItemClick(itemView, adapterPosition)
            }
            // The execute button is hidden on every row of this adapter.
            executeButton.visibility = View.GONE
        }
    }

    private var listener: OnItemClickListener? = null

    interface OnItemClickListener
    {
        fun onItemClick(view: View, position: Int)
    }

}

/*
 * Shows Scene entries in a RecyclerView, each as a SceneView icon plus a title, and reports icon
 * taps to a listener. The scenes are copied once into the adapter's own list at construction, so
 * every later bind, count and click reads that copy. Binding looks up the scene's icon through
 * IconManager and picks one of its two drawables by checking the scene's device actions against
 * DeviceManager. isManagerScene only changes the title colour.
 */
package com.talrirex.smarthome.device.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.IconManager
import com.talrirex.smarthome.widget.SceneView
import com.pawegio.kandroid.a_2

class SceneAdapter(
    private val context: Context,
    sceneItems: List<Scene>,
    private val isManagerScene: Boolean
) : RecyclerView.Adapter<SceneAdapter.SceneViewHolder>() {
    /**
     * Holds the same Scene objects as sceneItems but in a separate list, so adding to or removing
     * from the caller's list afterwards does not change what is shown.
     */
    private val scenes: MutableList<Scene> = ArrayList()
    private var listener: SceneClickListener? = null

    private val tag = "SceneAdapter"

    init {
        LogUtil.debug(tag, "sceneItems=$scenes----${scenes.size}--thread=${Thread.currentThread().name}")
        scenes.clear()
        scenes.addAll(sceneItems)
    }

    fun setListener(listener: SceneClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder {
        LogUtil.debug(tag, "onCreateViewHolder()")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.scene_item_view, parent, false)
        return SceneViewHolder(view)
    }

    override fun onBindViewHolder(holder: SceneViewHolder, position: Int) {
        LogUtil.debug(tag, "onBindViewHolder()")
        holder.bind(scenes[position])
    }

    override fun getItemCount(): Int {
        LogUtil.debug(tag, "sceneItems=$scenes----${scenes.size}--thread=${Thread.currentThread().name}")
        return scenes.size
    }

    inner class SceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sceneView: SceneView?
        private val titleView: TextView?

        init {
            this.sceneView = itemView.findViewById(R.id.sceneView)
            this.titleView = itemView.findViewById(R.id.sceneTitle)
        }

        fun bind(item: Scene) {
            // If no icon is found for item.sceneIcon, no drawable is set here and only the title
            // and listener are bound.
            val icon = IconManager.instance.findIcon(item.sceneIcon)
            if (icon != null) {
                a_2.a {
                    // Use the highlighted icon when any action targets a known device
                    var drawable = icon.secondIcon
                    // A null deviceControl keeps secondIcon. The loop does not stop at the first
                    // match: with three actions where one device is known, the result is icon.icon
                    // and the debug line is logged once for each known device.
                    val actions = item.actions.deviceControl
                    if (actions != null) {
                        for (action in actions) {
                            if (DeviceManager.instance.findFullDevice(action.deviceId) != null) {
                                LogUtil.debug(tag, "===has scene action===")
                                drawable = icon.icon
                            }
                        }
                    }
                    sceneView?.setDrawable(drawable)
                }
            }
            if (titleView != null) {
                titleView.text = item.sceneName
            }
            // Only manager-mode adapters change the title colour; otherwise the layout's own
            // colour is left as it is.
            if (isManagerScene) {
                if (titleView != null) {
                    titleView.setTextColor(Color.parseColor("#999999"))
                }
            }

            if (sceneView != null) {
                sceneView.setInnerListener(object : SceneView.SceneListener {
                    override fun onSceneClick() {
                        // layoutPosition is read when the tap happens, not when the row was bound.
                        listener?.onSceneClick(itemView, layoutPosition)
                    }
                })
            }
        }
    }

    interface SceneClickListener {
        //场景被点击时
        fun onSceneClick(view: View, position: Int)
    }
}

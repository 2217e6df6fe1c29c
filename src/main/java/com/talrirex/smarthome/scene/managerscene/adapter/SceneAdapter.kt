/*
 * Renders a flat list of SceneModel entries as three kinds of rows: section headers, manual scenes
 * and automatic scenes. getItemViewType picks the kind from each entry. A non-empty title means a
 * header; otherwise the wrapped scene's trigger type decides. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches on the holder class. Every user action goes to
 * the SceneActionListener passed to setListener, with the row position read when the action
 * happens; until a listener is set, actions do nothing.
 */
package com.talrirex.smarthome.scene.managerscene.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.ExpressionParser
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.IconManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.scene.managerscene.model.SceneModel
import com.talrirex.smarthome.widget.SwitchButton
import java.util.HashMap

class SceneAdapter(val context:Context, private val scenes:List<SceneModel>):RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    private val TAG = "SceneAdapter"

    private var listener:SceneActionListener? = null

    interface SceneActionListener
    {
        fun onHeaderClick()
        fun onAutoItemClick(view: View,position:Int)
        fun onSwitchChanged(isEnabled:Boolean, position:Int)
        fun onItemClick(view: View, position:Int)
        fun onExecuteClick(view: View,position: Int)
    }

    fun setListener(listener:SceneActionListener )
    {
        this.listener = listener
    }

    override fun getItemCount(): Int
    {
        return scenes.size
    }

    override fun getItemViewType(position: Int): Int
    {
        val scene = scenes[position]
        // A header is recognised only by its title. For any other entry, scene must be non-null,
        // because the !! throws otherwise.
        if (!TextUtils.isEmpty(scene.title))
        {
            return TYPE_HEADER
        }else{
            val s = scene.scene!!
            // Only TRIGGER_TYPE_AUTO gives an automatic row; any other trigger type falls back to
            // a manual row.
            when(s.triggerType){

                Scene.TriggerType.TRIGGER_TYPE_AUTO -> {
                    return TYPE_AUTO
                }
                else -> return TYPE_MANUAL
            }

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        val scene = scenes[position]
        // Dispatch is by holder class rather than by position. It relies on onCreateViewHolder
        // having built the holder for this view type; any other holder class fails the
        // HeaderHolder cast.
        when(holder)
        {
            is ManualItemHolder -> {
                holder.bind(scene)
            }
            is AutoSceneHolder -> {
                holder.bind(scene)
            }
            else -> {
                // 标题
                (holder as HeaderHolder).bind(scene)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        LogUtil.debug(TAG,"onCreateViewHolder,"+viewType)
        // Any view type other than TYPE_AUTO and TYPE_MANUAL, TYPE_HEADER included, inflates the
        // header layout.
        when(viewType)
        {

            TYPE_AUTO -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.auto_scene_item, parent, false)
                return AutoSceneHolder(v)
            }
            TYPE_MANUAL -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.manual_scene_item, parent, false)
                return ManualItemHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_manager_scene_header, parent, false)
                return HeaderHolder(v)
            }
        }
    }
    /**
     * Uses the same manual scene layout as ManualSceneAdapter, but here the execute button stays
     * visible and wired.
     */
    inner class ManualItemHolder:RecyclerView.ViewHolder
    {
        private val icon:ImageView
        private val nameView:TextView
        private val countView:TextView
        private val executeButton:Button
        private val lineView:View

        constructor(itemView:View):super(itemView)
        {
            icon = itemView.findViewById(R.id.iv_scene)
            nameView = itemView.findViewById(R.id.tv_scene_name)
            countView = itemView.findViewById(R.id.tv_devices_count)
            executeButton = itemView.findViewById(R.id.btn_execute)
            lineView = itemView.findViewById(R.id.view_line)
        }

        fun bind(item:SceneModel)
        {
            val i = item.scene!!
            val sceneIcon = IconManager.instance.findIcon(i.sceneIcon)

            if (sceneIcon != null)
            {
                Glide.with(context).load(sceneIcon.icon).into(icon)
            }

            nameView.text = i.sceneName
            SceneManager.instance.removeUnknownItems(i.actions.deviceControl)
            // Counts distinct device IDs; the stored statusKey is never read, so two controls on
            // one device count as one.
            val itemCounter = HashMap<String,String>()
            for (deviceControlItem in i.actions.deviceControl)
            {
                itemCounter.put(deviceControlItem.deviceId,deviceControlItem.statusKey)
            }
            countView.text = "${itemCounter.size}个联动设备"
            // Both callbacks read adapterPosition when clicked, and the execute callback is passed
            // the whole row view rather than the button.
            itemView.setOnClickListener {
                listener?.onItemClick(itemView,adapterPosition)
            }

            executeButton.setOnClickListener {
                listener?.onExecuteClick(itemView,adapterPosition)
            }
        }
    }

    inner class HeaderHolder:RecyclerView.ViewHolder
    {
        // headerView may be missing from the layout and is then skipped; sortView is used without
        // a null check.
        private val headerView:TextView?
        private val sortView:TextView

        constructor(itemView:View):super(itemView)
        {
            headerView = itemView.findViewById(R.id.tv_manual_scene)
            sortView = itemView.findViewById(R.id.tv_sort)
        }

        fun bind(header:SceneModel)
        {
            headerView?.text = header.title
            // The sort link shows only under the header whose title equals the fixed manual-scene
            // title; every other header hides it.
            sortView.visibility = if (header.title!="手动场景") View.GONE else View.VISIBLE
            sortView.setOnClickListener {
                listener?.onHeaderClick()
            }
        }
    }

    inner class AutoSceneHolder:RecyclerView.ViewHolder
    {
        private val nameView:TextView
        private val actionsView: TextView
        private val switchBt: SwitchButton

        constructor(view:View):super(view)
        {
            nameView = view.findViewById(R.id.tv_scene_name)
            actionsView = view.findViewById(R.id.tv_scene_actions)
            switchBt = view.findViewById(R.id.switch_bt)
        }

        fun bind(scene:SceneModel)
        {
            val s = scene.scene!!
            // An empty scene name is replaced by a fixed failure message.
            val name = if (TextUtils.isEmpty(s.sceneName)) "获取自动场景失败..." else s.sceneName
            nameView.text = name

            var actions = ""
            val isEnabled  = if (s.enable) SwitchButton.State.OPEN else SwitchButton.State.CLOSE
            LogUtil.debug(TAG,"isEnabled="+s.enable+"---"+isEnabled)
            // The switch is set only when its state differs from the scene's enable flag.
            if (isEnabled !=switchBt.getState())
            {
                switchBt.setState(isEnabled)
            }
            // The !! here and on the next line throws if the scene has no device-control actions
            // or no device-status condition list.
            SceneManager.instance.removeUnknownItems(s.actions?.deviceControl!!)
            val deviceStatus = (s.conditions?.deviceCondition?.deviceStatus)!!
            if (deviceStatus.size>0) {

                for (status in deviceStatus)
                {
                    // Each status must have a deviceId. A status whose device is not found, or
                    // whose device has no profile, adds nothing to the text.
                    val device = DeviceManager.instance.findFullDevice(status?.deviceId!!)
                    val deviceName = device?.aliasName
                    var rawValue = status.statusValue
                    // An expression condition is shown by the value of its first sub-expression
                    val ep = ExpressionParser.parse(rawValue)
                    if (ep!=null) rawValue = ep.subExpressions[0].value.toString()
                    val profile = device?.profile
                    if (profile!=null)
                    {
                        // Each matched status appends the device name, both parts of the display
                        // pair, then a comma. For example, Lamp with the pair ("On", "") gives
                        // "LampOn,".
                        val s1 = Device.toDisplayPair(profile, status.statusKey, rawValue)
                        val value = s1.first+s1.second

                        actions += deviceName+value+","
                    }
                }
            }
            // Cuts off the trailing comma, so "LampOn,DoorOpen," becomes "LampOn,DoorOpen". With
            // no matched status the string stays empty, and a fixed no-trigger message is shown
            // instead.
            val temp = if (actions.length>1) actions.substring(0,actions.length-1) else "没有触发设备"
            actionsView.text = temp

            itemView.setOnClickListener {
                // Automatic rows report layoutPosition, while manual rows report adapterPosition.
                listener?.onAutoItemClick(itemView,layoutPosition)
            }
            switchBt.setClickSwitch(false)
            switchBt.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener
            {
                override fun onCheckedChanged(buttonView: SwitchButton, isChecked: Boolean)
                {
                }
                // Only toggles are forwarded, with the row's layout position at toggle time;
                // onCheckedChanged does nothing.
                override fun onToggled(isOn: Boolean)
                {
                    listener?.onSwitchChanged(isOn,layoutPosition)
                }
            })
        }
    }

    companion object {
        /**
         * The three values only need to differ from each other; getItemViewType returns them and
         * onCreateViewHolder matches on them.
         */
        private var TYPE_HEADER = 1
        private var TYPE_MANUAL = 2
        private var TYPE_AUTO = 3
    }
}

/*
 * Shows smart-home devices as cards in a RecyclerView and lets the user drag them into a new
 * order. The adapter holds a mutable list of Device2. onCreateViewHolder inflates a card, and
 * onBindViewHolder passes the item at that position to DeviceViewHolder.bindData, which fills in
 * the name, icon, online badge, power toggle, delete button and attribute lines. Drags reorder
 * that same list in place and report the new order through ItemMovedListener. A power tap sends a
 * PowerSwitch update through ElinkSdk and shows a toast if it fails.
 */
package com.talrirex.smarthome.device.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.StringCallback
import com.raltevio.elink.type.Device2
import com.talrirex.smarthome.App
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.ShadowDrawable
import com.talrirex.smarthome.widget.drag.DragAdapter
import com.pawegio.kandroid.runOnUiThread

import java.util.Collections

/**
 * devItems is the caller's own list object, so onItemMove reorders the caller's list directly.
 */
class DeviceListAdapter(private val devItems: MutableList<Device2>, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DragAdapter {

    private val tag: String = "DevAdapter"

    /**
     * This flag is read only in bindData, so changing it affects only cards that are bound again
     * afterwards.
     */
    var isEditMode: Boolean = false;
    private var itemClickListener: ItemClickListener? = null;
    private var deviceActionListener: DeviceActionListener? = null;
    private var itemMovedListener: ItemMovedListener? = null;

    fun setDeviceActionListener(listener: DeviceActionListener) {
        deviceActionListener = listener
    }

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    fun setItemMovedListener(listener: ItemMovedListener) {
        itemMovedListener = listener
    }

    override fun canDragItem(position: Int): Boolean {
        return true
    }

    /**
     * Moves one item by adjacent swaps, so every item between the two positions shifts by one,
     * which matches notifyItemMoved. For example, moving from 1 to 3 in [A,B,C,D] swaps (1,2) and
     * then (2,3), giving [A,C,D,B].
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(devItems, i, i + 1);
            }
        } else {
            // Moving from 3 to 1 swaps (3,2) and then (2,1). If fromPosition equals toPosition,
            // the range is empty and no swap happens.
            for (i in fromPosition downTo toPosition+1) {
                Collections.swap(devItems, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition)

        LogUtil.info(tag, "===onItemMoved: " + fromPosition + " -> " + toPosition + " \n" + devItems + "===");
        // The listener gets the live list after the swaps, not a copy.
        itemMovedListener?.onItemMoved(fromPosition, toPosition, devItems);
    }

    override fun canSwipeItem(position: Int): Boolean {
        return true;
    }

    /**
     * deviceInfo is assigned in bindData and read in onClick, so a holder must be bound before its
     * card can handle a tap.
     */
    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        private val nameView: TextView;
        private val iconView: ImageView;
        private val onlineButton: TextView;
        private val attributesLayout: LinearLayout;
        private val deleteButton: ImageView;
        val powerView: ImageView;
        private lateinit var  deviceInfo: Device2;
        private val rootLayout: FrameLayout;

        init {
            nameView = itemView.findViewById(R.id.tv_device_name)
            powerView = itemView.findViewById(R.id.img_power)
            iconView = itemView.findViewById(R.id.img_device_icon)
            onlineButton = itemView.findViewById(R.id.btn_online)
            attributesLayout = itemView.findViewById(R.id.ly_attributes)
            deleteButton = itemView.findViewById(R.id.img_delete)
            rootLayout = itemView.findViewById(R.id.rl_in)

            itemView.setOnClickListener(this)

            // The shadow is applied once, when the holder is created, because it does not depend
            // on which device is bound.
            ShadowDrawable.applyShadow(rootLayout, Color.parseColor("#ffffff"),
                    DensityUtil.dpToPx(context, 6F),
                    Color.parseColor("#198eaebf"),
                    DensityUtil.dpToPx(context, 4F), 0, 0)
        }

        fun bindData(item: Device2, position: Int) {
            deviceInfo = item;

            nameView.text = item.name;

            // PowerSwitch "0" shows the off icon and "1" shows the on icon. Any other value, or a
            // missing key, hides the toggle.
            runOnUiThread {
                if (item.mainStatus["PowerSwitch"] == "0") {
                    powerView.visibility = View.VISIBLE
                    powerView.setImageResource(R.mipmap.img_power_off)
                } else if (item.mainStatus["PowerSwitch"] == "1") {
                    powerView.visibility = View.VISIBLE
                    powerView.setImageResource(R.mipmap.img_power_on)
                } else{
                    powerView.visibility = View.GONE
                }
            }

            powerView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    // The new value comes from the status captured at bind time: "0" sends "1",
                    // and any other value, or a missing key, sends "0". The icon does not change
                    // here. It updates only when the item is bound again with a new mainStatus.
                    val switchVal = if (item.mainStatus["PowerSwitch"] == "0") "1" else "0"
                    ElinkSdk.deviceService.updateDeviceParams(deviceInfo.id, mapOf("PowerSwitch" to switchVal), object : StringCallback {
                        override fun onError(errorCode: Int) {
                            // The toast uses the application instance rather than the adapter's
                            // context.
                            runOnUiThread {
                                var msg = "执行错误"
                                // these codes mean the user lacks permission
                                if (errorCode == 64005 || errorCode == -6) {
                                    msg = "您无权操作"
                                }
                                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show()
                            }
                            LogUtil.debug(tag, "--- send cmd err :" + errorCode + " ---")
                        }

                        override fun onSuccess(data: String) {
                            LogUtil.debug(tag, "--- send cmd success ---")
                        }
                    })
                }
            })

            // An empty URL loads nothing and clears the icon view.
            if (item.icon.count() > 0) {
                 Glide.with(context).load(item.icon).into(iconView)
            } else {
                 Glide.with(context).load(null as String?).into(iconView)
            }

            if (item.isOnline) {
                onlineButton.setBackgroundResource(R.drawable.button_orange)
                onlineButton.setText(R.string.text_online)
            } else {
                onlineButton.setBackgroundResource(R.drawable.button_offline)
                onlineButton.setText(R.string.text_offline)
            }

           // The delete button follows isEditMode as it stands at bind time.
           if ( isEditMode) {
                deleteButton.visibility = View.VISIBLE;
            } else {
                deleteButton.visibility = View.GONE;
            }

            // adapterPosition is read when the button is tapped, so after drags it gives the
            // card's current index. It can be RecyclerView.NO_POSITION if the item has already
            // been removed.
            deleteButton.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    itemClickListener?.onItemClick(adapterPosition, itemView);
                }
            })

            // Recycled holders would otherwise keep the previous device's lines.
            attributesLayout.removeAllViews()

            var index: Int = 0;
            // Adds one line per mainStatus entry except PowerSwitch, in the map's iteration order.
            // index counts only the lines actually added, so the first visible line gets no top
            // margin.
            item.mainStatus.forEach action@{
                if (it.key == "PowerSwitch") {
                    return@action
                }
                val tv = TextView(context);
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setSingleLine(true)
                tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"))
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                tv.setTextColor(Color.parseColor("#666666"))

                // The first element of the pair is the label and the second is the value. The
                // value is replaced by default_text when the device is offline.
                val result = item.tags.createTag(it.key, it.value)
                var text: String = result.first + ":" + formatValue(result.second, item.isOnline);

                // A device whose PowerSwitch is "0" shows default_text for every attribute, even
                // while it is online.
                if (item.mainStatus.containsKey("PowerSwitch")) {
                    if (item.mainStatus["PowerSwitch"] == "0") {
                        text =  result.first + ":" + formatValue(result.second, false);
                    }
                }
                tv.text = text
                if (index != 0) {
                    layoutParams.topMargin = DensityUtil.dpToPx(context, 5f)
                }
                attributesLayout.addView(tv, layoutParams);
                index += 1
            }
        }

        /**
         * This fires for a tap anywhere on the card, because init registers it on itemView.
         */
        override fun onClick(v: View?) {
            deviceActionListener?.onDeviceClick(v, deviceInfo);
        }

        override fun onLongClick(v: View?): Boolean {
            deviceActionListener?.onDeviceLongClick(v , deviceInfo);
            return true
        }
    }

    /**
     * 格式化显示数据
     */
    fun formatValue(value: String, isOnline: Boolean): String {
        // An online device shows the value unchanged. An offline device shows the default_text
        // resource whatever the value is.
        if (isOnline) {
            return value
        } else {
            return context.getResources().getString(R.string.default_text)
        }
    }

    /**
     * viewType is ignored, because every item uses the same layout.
     */
    fun createDeviceViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.dev_attributes_item_view, parent, false)
        return DeviceViewHolder(itemView)
    }

    fun bindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bindData(devItems[position], position)
    }



    public override fun getItemCount(): Int {
        return devItems.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates a DeviceViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as DeviceViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createDeviceViewHolder(parent, viewType)
    }

    /**
     * Called only from the delete button, with the position at the moment of the tap and the
     * card's root view.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int, view: View)
    }

    interface DeviceActionListener {
        fun onDeviceClick(view: View?, device: Device2);
        fun onDeviceLongClick(view: View?, device: Device2);
    }

    /**
     * devices is the adapter's own list after the reorder.
     */
    interface ItemMovedListener {
        fun onItemMoved(fromPos: Int, toPos: Int, devices: List<Device2>)
    }
}

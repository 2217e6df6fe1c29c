/*
 * Lists devices with their version, update notes and an update button that is replaced by a
 * progress bar when tapped. Rows are inflated in onCreateViewHolder and filled by
 * UpdateViewHolder.bind, which also attaches the row and button click handlers. Holders are
 * recycled, so bind restores the button and progress-bar visibility captured when the holder was
 * created. Without that reset, a tapped state would carry over to another device. Row taps go to
 * an optional listener.
 */
package com.talrirex.smarthome.mine.update.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.letv.loginsdk.R as LoginR
import com.talrirex.smarthome.R
import com.talrirex.smarthome.mine.update.model.UpdateDeviceModel
import com.talrirex.smarthome.mine.update.widget.ExpandTextView

class UpdateDeviceAdapter(private val sceneItems: List<UpdateDeviceModel>) :
    RecyclerView.Adapter<UpdateDeviceAdapter.UpdateViewHolder>() {


    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * The row click lambda reads this field when tapped, so a listener set after binding still
     * receives clicks.
     */
    private var listener: OnItemClickListener? = null

    /**
     * 设置条目点击监听,未设置时点击不做处理
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * 创建item View,绑定成员变量
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpdateViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.update_item_view, parent, false)
        return UpdateViewHolder(itemView)
    }

    /**
     * item数据填充
     */
    override fun onBindViewHolder(holder: UpdateViewHolder, position: Int) {
        holder.bind(sceneItems[position], position)
    }

    /**
     * 返回列表条目数
     */
    override fun getItemCount(): Int {
        return sceneItems.size
    }

    /**
     * 自定义ViewHolder,内部类不用自己初始化数据,直接使用外部类的引用
     */
    inner class UpdateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView? = itemView.findViewById(R.id.iv_device_icon)
        private val tvName: TextView? = itemView.findViewById(R.id.tv_device_name)
        private val tvVersion: TextView? = itemView.findViewById(R.id.tv_device_version)
        /**
         * The progress bar id comes from the login library's resources. Every lookup is nullable,
         * so a view absent from the layout is skipped by the safe calls in bind.
         */
        val progressBar: ProgressBar? = itemView.findViewById(LoginR.id.progress_bar)
        private val tvUpdateList: ExpandTextView? = itemView.findViewById(R.id.tv_update_list)
        val tvUpdate: TextView? = itemView.findViewById(R.id.tv_update)
        /**
         * Captured once, before any bind changes them, so these hold the inflated layout's
         * defaults; the fallbacks only apply when the view is missing.
         */
        private val initialProgressVisibility: Int = progressBar?.visibility ?: View.GONE
        private val initialUpdateVisibility: Int = tvUpdate?.visibility ?: View.VISIBLE

        fun bind(item: UpdateDeviceModel, position: Int) {
            ivIcon?.setImageResource(item.mDeviceIcon)
            tvName?.text = item.mDeviceName
            // For example, mCurrentVersion "1.2" displays as "当前版本 V1.2".
            tvVersion?.text = "当前版本 V" + item.mCurrentVersion
            progressBar?.progress = item.mUpdateProgress
            progressBar?.visibility = initialProgressVisibility
            tvUpdate?.visibility = initialUpdateVisibility
            val updateContent = item.mDeviceUpdateContent
            // Each update note becomes its own line: ["Fix A", "Add B"] shows as two lines, and an
            // empty list leaves the text empty.
            val content = updateContent.joinToString(separator = "\n")
            tvUpdateList?.text = content

            // The lambda keeps the position from this bind, so it reports where the item was when
            // last bound.
            itemView.setOnClickListener {
                listener?.onItemClick(itemView, position)
            }

            // The tap only swaps which view is visible; the bar's progress value still comes from
            // the model on each bind.
            tvUpdate?.setOnClickListener {
                tvUpdate?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
            }
        }
    }
}

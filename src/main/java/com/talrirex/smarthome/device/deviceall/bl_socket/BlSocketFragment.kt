/*
 * Builds a smart socket control screen. Tapping the power image toggles it and its label between
 * on and off, and a three-column grid lists option rows. Tapping a row asks the hosting
 * DeviceActivity to push a follow-up screen, chosen by the row's position. initView2 wires the
 * click listeners and hands the options list itself to the adapter, and initData2 fills that same
 * list. The nested adapter and view holder read the fragment's context and activity.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity

class BlSocketFragment : BaseFragment(R.layout.fragment_bl_socket_fragment) {

    /**
     * Passed to the adapter by reference, so rows added here are the rows the grid shows.
     */
    private val options = mutableListOf<BlSocketModel>()
    private var adapter: SocketOptionAdapter? = null
    /**
     * Tracks the displayed state. It starts false, so the first tap shows the on image and label.
     */
    private var powerOn = false

    override fun initView2() {
        val actionbar = requireView().findViewById<CustomizedActionBar>(R.id.ab_bl_socket)
        val leftArrow = actionbar.getLeftArrow()
        leftArrow?.setOnClickListener(this)
        val powerOnOff = requireView().findViewById<ImageView>(R.id.img_socket_on_or_off)
        powerOnOff.setOnClickListener(this)
        // The grid has three spans, so the three option rows fill a single line.
        val gridManager = GridLayoutManager(context, 3)
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.recycler_bl_socket)
        recyclerview.layoutManager = gridManager
        adapter = SocketOptionAdapter(options)
        recyclerview.adapter = adapter
    }

    /**
     * Row order matters: bind maps position 0, 1 and anything else to different screens, so
     * reordering these changes which screen each row opens. Calling this twice duplicates the
     * rows.
     */
    override fun initData2() {
        options.add(BlSocketModel(R.drawable.img_test_head, "定时", "明天10: 00开启"))
        options.add(BlSocketModel(R.drawable.img_test_head, "延时", "5时35分后开启"))
        options.add(BlSocketModel(R.drawable.img_test_head, "帮助", "产品说明"))
    }

    /**
     * Looks the views up again and matches the clicked view against them by identity. Any other
     * view falls through the when without effect.
     */
    override fun onClick(p0: View?) {
        val actionbar = requireView().findViewById<CustomizedActionBar>(R.id.ab_bl_socket)
        val leftArrow = actionbar.getLeftArrow()
        val powerOnOff = requireView().findViewById<ImageView>(R.id.img_socket_on_or_off)
        when (p0) {
            leftArrow -> {
                // the back arrow has no action on this screen
            }

            powerOnOff -> {

                val textview = requireView().findViewById<TextView>(R.id.tv_socket_on_or_off)
                // Chooses from the state before the flip. For example, when powerOn is false, the
                // on image and text_on are shown, and then powerOn becomes true. The text is null
                // if the fragment has no context.
                val text = if (powerOn) {
                    powerOnOff.setImageResource(R.drawable.img_socket_off)
                    context?.resources?.getString(R.string.text_off)
                } else {
                    powerOnOff.setImageResource(R.drawable.img_socket_on)
                    context?.resources?.getString(R.string.text_on)

                }
                textview.text = text
                // Flipped only after the views are updated, so the next tap takes the other
                // branch.
                powerOn = !powerOn
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    data class BlSocketModel(val icon: Int, val title: String, val subTitle: String)
    /**
     * Declared inner so it can use the fragment's context and activity.
     */
    inner class SocketOptionAdapter(private val datas: List<BlSocketModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This cast holds because onCreateViewHolder only ever returns an OptionViewHolder.
            val viewHolder = holder as OptionViewHolder
            viewHolder.bind(datas[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflated against the parent but not attached to it, because RecyclerView attaches
            // item views itself.
            return OptionViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.bl_socket_options_itemview, parent, false)
            )
        }

        inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * These lookups may return null, which is why bind updates the views through safe
             * calls.
             */
            private val iconView = itemView.findViewById<ImageView>(R.id.img_options)
            private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
            private val subTitleView = itemView.findViewById<TextView>(R.id.tv_subtitle)

            /**
             * Replaces the click listener on every bind, capturing this item and position. A
             * recycled view therefore opens the screen for its current row.
             */
            fun bind(item: BlSocketModel, position: Int) {
                iconView?.setImageResource(item.icon)
                titleView?.text = item.title
                subTitleView?.text = item.subTitle
                itemView.setOnClickListener {
                    // Throws ClassCastException if the host activity is not a DeviceActivity.
                    val deviceActivity = activity as DeviceActivity
                    deviceActivity.pushContentFragment(
                        when (position) {
                            0 -> {
                                TimingFragment().apply {
                                    arguments = Bundle().apply {
                                        putInt("icon", item.icon)
                                    }
                                }
                            }

                            1 -> {
                                AddDelayedFragment()
                            }

                            else -> {
                                HelpFragment()
                            }
                        }
                    )
                }
            }
        }
    }
}

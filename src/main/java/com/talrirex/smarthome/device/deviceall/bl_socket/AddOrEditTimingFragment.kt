/*
 * Shows one screen for both adding and editing a socket timing. onCreate reads an optional
 * SocketTimingModel from the "data" argument, and its presence decides the edit or add title and
 * whether fields are filled from it or from default time text. initData2 fills tagItems with the
 * seven weekday tags, all unselected. initView2 marks the model's repeat days among those tags and
 * binds the list to a TagCloudLayout whose taps toggle selection. Finish only shows a toast;
 * nothing is saved.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.deviceall.bl_socket.model.SocketTimingModel
import com.talrirex.smarthome.widget.SwitchButton
import com.talrirex.smarthome.widget.taglayout.TagCloudAdapter
import com.talrirex.smarthome.widget.taglayout.TagCloudLayout
import com.talrirex.smarthome.widget.taglayout.TagItem

class AddOrEditTimingFragment :
    com.talrirex.smarthome.baseui.fragment.BaseFragment(com.talrirex.smarthome.R.layout.fragment_add_edit_timing),
    View.OnClickListener {
    override fun initView2() {
        var left_arrow =
            (findCachedView(com.talrirex.smarthome.R.id.ab_add_or_edit_timing) as CustomizedActionBar).getLeftArrow()
        left_arrow?.setOnClickListener(this)
        (findCachedView(com.talrirex.smarthome.R.id.ab_add_or_edit_timing) as CustomizedActionBar).setTitle(if (timingModel != null) com.talrirex.smarthome.R.string.title_edit_timing else com.talrirex.smarthome.R.string.title_add_timing)
        ((findCachedView(com.talrirex.smarthome.R.id.ab_add_or_edit_timing) as CustomizedActionBar?)?.getRightMenu() as TextView).setText(
            com.talrirex.smarthome.R.string.button_finished
        )
        ((findCachedView(com.talrirex.smarthome.R.id.ab_add_or_edit_timing) as CustomizedActionBar).getRightMenu() as TextView).setTextColor(
            Color.parseColor("#249723")
        )
        (findCachedView(com.talrirex.smarthome.R.id.ab_add_or_edit_timing) as CustomizedActionBar).getRightMenu()?.visibility =
            View.VISIBLE
        (findCachedView(com.talrirex.smarthome.R.id.ab_add_or_edit_timing) as CustomizedActionBar).getRightMenu()?.setOnClickListener(
            this
        )
        if (timingModel != null) {
            (findCachedView(com.talrirex.smarthome.R.id.tv_on_time) as TextView).setText(
                timingModel?.openTime
            )
            (findCachedView(com.talrirex.smarthome.R.id.tv_off_time) as TextView).setText(
                timingModel?.closeTime
            )
            // The switch state comes from isOn: true gives OPEN, false gives CLOSE.
            val on = if (timingModel!!.isOn) {
                SwitchButton.State.OPEN
            } else {
                SwitchButton.State.CLOSE
            }
            (findCachedView(com.talrirex.smarthome.R.id.swicth_on) as SwitchButton).setState(on)
            (findCachedView(com.talrirex.smarthome.R.id.swicth_off) as SwitchButton).setState(on)

            // Each repeat day is matched against the tag texts, so days spelled differently from
            // the weekday labels select nothing.
            for (model in timingModel!!.repeatWeekDate) {
                selectTag(model)
            }

        } else {
            (findCachedView(com.talrirex.smarthome.R.id.tv_on_time) as TextView).setText(
                context!!.resources.getString(com.talrirex.smarthome.R.string.text_default_time)
            )
            (findCachedView(com.talrirex.smarthome.R.id.tv_off_time) as TextView).setText(
                context!!.resources.getString(com.talrirex.smarthome.R.string.text_default_time)
            )
        }
        // The adapter is given tagItems itself, so selection changes made in the list show after
        // notifyDataSetChanged.
        val tagAdapter =
            TagCloudAdapter(context, tagItems)

        (findCachedView(com.talrirex.smarthome.R.id.taglayout) as TagCloudLayout).setAdapter(tagAdapter)
        (findCachedView(com.talrirex.smarthome.R.id.taglayout) as TagCloudLayout).setItemClickListener(object :
            TagCloudLayout.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // Toggles the tapped tag in place; for example, tapping position 0 turns "周一" from
                // false to true, and a second tap turns it back.
                tagItems[position].isSelected = !tagItems[position].isSelected
                tagAdapter.notifyDataSetChanged()
            }

        })
    }

    /**
     * Marks every tag whose text equals name; a name with no match changes nothing, and on an
     * empty tagItems list it does nothing.
     */
    private fun selectTag(name: String) {
        for (model in tagItems) {
            if (model.text == name) {
                model.isSelected = true
            }
        }
    }

    /**
     * Built at construction and shared by initData2, selectTag and the adapter.
     */
    private val tagItems = mutableListOf<TagItem>()

    /**
     * Appends on each call, so a second call would add a second set of seven tags.
     */
    override fun initData2() {
        tagItems.add(TagItem("周一", false))
        tagItems.add(TagItem("周二", false))
        tagItems.add(TagItem("周三", false))
        tagItems.add(TagItem("周四", false))
        tagItems.add(TagItem("周五", false))
        tagItems.add(TagItem("周六", false))
        tagItems.add(TagItem("周日", false))
    }

    private var timingModel: SocketTimingModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is optional; without a Bundle or without a "data" entry, timingModel stays
        // null and the screen opens in add mode.
        if (arguments != null && arguments!!.getSerializable("data") != null) {
            timingModel = arguments!!.getSerializable("data") as SocketTimingModel?
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown so cached views from the old layout are dropped.
        clearViewCache()
    }

    override fun onClick(v: View?) {

        // The back arrow hands navigation to the host DeviceActivity; the finish menu only shows a
        // toast.
        if (v == (findCachedView(com.talrirex.smarthome.R.id.ab_add_or_edit_timing) as CustomizedActionBar).getLeftArrow()) {
            (activity as DeviceActivity).onBackPressed()
        } else if (v == (findCachedView(com.talrirex.smarthome.R.id.ab_add_or_edit_timing) as CustomizedActionBar).getRightMenu()) {
            showToast("完成")
        }
    }

}

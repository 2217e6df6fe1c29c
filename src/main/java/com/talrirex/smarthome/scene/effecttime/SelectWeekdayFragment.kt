/*
 * Shows the seven weekday rows with check states, lets the user toggle them, and hands the chosen
 * names back through the listener when the screen stops. onCreate fills selectedDays from the
 * "weekdays" argument, initData2 builds the row models from that list, and the click handler keeps
 * the models and selectedDays in step.
 */
package com.talrirex.smarthome.scene.effecttime

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.scene.effecttime.adapter.WeekdayAdapter
import com.talrirex.smarthome.scene.effecttime.model.WeekDayModel
import kotlinx.android.synthetic.main.fragment_select_weekday.*

class SelectWeekdayFragment : BaseFragment(R.layout.fragment_select_weekday) {

    // Row models from Sunday to Saturday; the adapter gets this same list, so click positions
    // index into it.
    private val weekdayItems = mutableListOf<WeekDayModel>()
    // Holds names in the order they were picked, not in weekday order.
    private val selectedDays = mutableListOf<String>()
    private var listener: OnWeekdaysSelectedListener? = null
    private val TAG = "SelectWeekdayFragment"


    fun setListener(callback: OnWeekdaysSelectedListener) {
        this.listener = callback
    }

    interface OnWeekdaysSelectedListener {
        fun onSelected(weekdays: List<String>)
    }

    override fun initView2() {
        ab_select_weekday.getLeftArrow()?.setOnClickListener(this)
        val adapter = WeekdayAdapter(context!!, weekdayItems)
        val layoutManager = LinearLayoutManager(context!!)
        recycler_weekday_select.layoutManager = layoutManager
        recycler_weekday_select.adapter = adapter

        adapter.setListener(object : WeekdayAdapter.OnItemClickListener {
            // Flips the row and adds or removes its name; the contains checks keep each name in
            // the list at most once. For example, ticking Friday and then Monday gives Friday's
            // name first, and the caller joins the names in that order.
            override fun onItemClick(v: View, position: Int) {
                val item = weekdayItems[position]
                val checked = !item.isSelected
                if (checked && !selectedDays.contains(item.weekdayName)) { selectedDays.add(item.weekdayName)}
                if (!checked && selectedDays.contains(item.weekdayName)) { selectedDays.remove(item.weekdayName)}
                item.isSelected = checked
                adapter.notifyItemChanged(position)
                LogUtil.debug(TAG, "当前选中的日期:$selectedDays")
            }
        })
    }
    override fun initData2() {
        LogUtil.debug(TAG, "initData()---${weekdayItems}")
        // Each row starts checked only if its name is in selectedDays, so onCreate must already
        // have copied the argument list.
        weekdayItems.add(WeekDayModel("每周日", selectedDays.contains("每周日")))
        weekdayItems.add(WeekDayModel("每周一", selectedDays.contains("每周一")))
        weekdayItems.add(WeekDayModel("每周二", selectedDays.contains("每周二")))
        weekdayItems.add(WeekDayModel("每周三", selectedDays.contains("每周三")))
        weekdayItems.add(WeekDayModel("每周四", selectedDays.contains("每周四")))
        weekdayItems.add(WeekDayModel("每周五", selectedDays.contains("每周五")))
        weekdayItems.add(WeekDayModel("每周六", selectedDays.contains("每周六")))
    }
    override fun onClick(v: View?) {
        when (v) {
            ab_select_weekday.getLeftArrow() -> {
                (activity as SceneActivity).onBackPressed()
            }
            else -> Unit
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this argument, selectedDays stays empty and every row starts unchecked.
        if (arguments?.getStringArrayList("weekdays") != null) {
            selectedDays.clear()
            selectedDays.addAll(arguments?.getStringArrayList("weekdays")!!)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onStop() {
        super.onStop()

        // Passes the live selectedDays list; SelectTimeFragment copies it into its own days list.
        listener?.onSelected(selectedDays)

    }

}

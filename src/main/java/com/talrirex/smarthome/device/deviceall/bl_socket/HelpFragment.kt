/*
 * Shows a help screen as a vertical, divider-separated list of tip entries. Tapping an entry shows
 * a toast with that entry's toString text. The back arrow and the right-hand menu, relabelled as a
 * finish button, both leave through the activity's back press. initData2 fills helpItems, the same
 * list the adapter was given.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.deviceall.bl_socket.adapter.HelpTipsAdapter
import com.talrirex.smarthome.device.deviceall.bl_socket.model.HelpTipsModel

class HelpFragment : BaseFragment(R.layout.fragment_help) {

    private val helpItems = mutableListOf<HelpTipsModel>()
    private var adapter: HelpTipsAdapter? = null

    override fun initView2() {
        val actionbar = requireView().findViewById<CustomizedActionBar>(R.id.ab_help)
        actionbar.getLeftArrow()?.setOnClickListener(this)

        (actionbar.getRightMenu() as TextView).setText(R.string.button_finished)
        (actionbar.getRightMenu() as TextView).setTextColor(Color.parseColor("#249723"))
        actionbar.getRightMenu()?.visibility = View.VISIBLE
        actionbar.getRightMenu()?.setOnClickListener(this)

        adapter = HelpTipsAdapter(helpItems)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayout.VERTICAL
        val decoration = DividerItemDecoration(context, LinearLayout.VERTICAL)
        // The two !! assertions throw if the fragment has no context or the drawable resolves to
        // null.
        decoration.setDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.drawable_devicestate_devider
            )!!
        )
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview_help)
        recyclerView.addItemDecoration(decoration)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = manager

        // The position indexes helpItems directly. This stays in range only while the adapter
        // shows this same list.
        adapter?.setOnItemClickListener(object : HelpTipsAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                showToast(helpItems[position].toString())
            }
        })
    }

    /**
     * Adds three identical entries, so the list shows the same tip three times.
     */
    override fun initData2() {
        helpItems.add(
            HelpTipsModel(
                "如何添加智能插座",
                "添加智能插座首先确定智能设备属于一个待机,然后你需要,再然后你需要,最后你需要,就可以大功告成了"
            )
        )

        helpItems.add(
            HelpTipsModel(
                "如何添加智能插座",
                "添加智能插座首先确定智能设备属于一个待机,然后你需要,再然后你需要,最后你需要,就可以大功告成了"
            )
        )

        helpItems.add(
            HelpTipsModel(
                "如何添加智能插座",
                "添加智能插座首先确定智能设备属于一个待机,然后你需要,再然后你需要,最后你需要,就可以大功告成了"
            )
        )
    }

    /**
     * Either control triggers the activity's back handling. Clicks on any other view are ignored.
     */
    override fun onClick(p0: View?) {
        val actionbar = requireView().findViewById<CustomizedActionBar>(R.id.ab_help)
        if (p0 == actionbar.getLeftArrow() || p0 == actionbar.getRightMenu())
            (activity as DeviceActivity).onBackPressed()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}

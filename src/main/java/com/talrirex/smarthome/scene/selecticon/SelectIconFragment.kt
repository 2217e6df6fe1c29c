/*
 * Shows the icons from IconManager in a five-column grid. A tapped icon's IconModel is posted on
 * the default EventBus and the screen closes. initView2 sets the grid layout and wires the back
 * arrow to onClick; initData2 fills iconList and builds the adapter with its click listener.
 */
package com.talrirex.smarthome.scene.selecticon

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.manager.IconManager
import com.talrirex.smarthome.manager.IconManager.IconModel
import com.talrirex.smarthome.scene.selecticon.adapter.IconAdapter
import org.greenrobot.eventbus.EventBus

class SelectIconFragment : BaseFragment(R.layout.fragment_select_icon), View.OnClickListener {

    /**
     * Backing list for IconAdapter; the tap positions the adapter reports index into this same
     * list.
     */
    private val iconList = mutableListOf<IconModel>()
    private lateinit var adapter: IconAdapter

    override fun initView2() {
        view!!.findViewById<CustomizedActionBar>(R.id.ab_select_icon).getLeftArrow()?.setOnClickListener(this)
        // Five cells per row, so 12 icons fill rows of 5, 5 and 2.
        val layoutManager = GridLayoutManager(context, 5)
        view!!.findViewById<RecyclerView>(R.id.recycler_icon).layoutManager = layoutManager
    }

    override fun initData2() {
        // Clearing first keeps a repeated initData2 call from appending a second copy of every
        // icon.
        iconList.clear()
        iconList.addAll(IconManager.instance.getIcons())
        adapter = IconAdapter(iconList, context!!)
        view!!.findViewById<RecyclerView>(R.id.recycler_icon).adapter = adapter
        adapter.setOnIconClickListener(object : IconAdapter.OnIconClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Publish the chosen icon, then leave the screen via the back arrow
                EventBus.getDefault().post(iconList[position])
                // performClick goes through onClick below, so back navigation is handled in one
                // place.
                this@SelectIconFragment.view!!.findViewById<CustomizedActionBar>(R.id.ab_select_icon).getLeftArrow()?.performClick()
            }
        })
    }

    override fun onClick(p0: View?) {
        if (p0 != null) {
            when (p0) {
                // The arrow is looked up again and compared with the clicked view by View's
                // default equality; any other view falls through and does nothing.
                view!!.findViewById<CustomizedActionBar>(R.id.ab_select_icon).getLeftArrow() -> {
                    (activity as BaseActivity).onBackPressed()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a picker of appliance types as a three-column grid that mixes section headers with
 * appliance cells. The grid is backed by a list that this fragment fills and hands to
 * ApplianceAdapter as the same instance. initView2 wires the back arrow and fills the list through
 * initData2 before it builds the layout manager, adapter and click listener, so the entries exist
 * before the grid is laid out. Tapping a cell may push the next screen onto DeviceActivity, and
 * the back arrow uses the activity's back handling.
 */
package com.talrirex.smarthome.device.deviceall.bl_heidou

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.deviceall.bl_heidou.adapter.ApplianceAdapter
import com.talrirex.smarthome.device.deviceall.bl_heidou.connectTv.TurnOffTvFragment
import com.talrirex.smarthome.device.deviceall.bl_heidou.model.AddApplianceModel

class AddApplianceFragment : BaseFragment(R.layout.fragment_add_applicance), View.OnClickListener {

    /**
     * Created in initView2 and null until then, hence the safe call when the listener is attached.
     */
    private var adapter: ApplianceAdapter? = null
    /**
     * Shared by the adapter and the span lookup, so a position names the same entry in both.
     */
    private val appliances: MutableList<AddApplianceModel> = mutableListOf()

    override fun initView2() {
        requireView().findViewById<CustomizedActionBar>(R.id.ab_appliance).getLeftArrow()?.setOnClickListener(this)
        initData2()
        val gridLayoutManager = GridLayoutManager(context, 3).apply {
            // Section headers take the whole row, appliances one cell each
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // With the list from initData2 the rows are: header; 电视, 空调, 机顶盒; 测试 alone,
                    // because the next header needs all 3 spans; header; 自定义.
                    return if (appliances[position].viewType == ApplianceAdapter.typeHeader) 3 else 1
                }
            }
        }
        adapter = ApplianceAdapter(appliances)
        requireView().findViewById<RecyclerView>(R.id.recycler_add_appliance).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_add_appliance).adapter = adapter
        adapter?.setOnItemClickListener(object : ApplianceAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Headers are checked first because they carry a null name, which the !! below
                // would reject. Only the "电视" entry opens a screen, TurnOffTvFragment; any other
                // name does nothing.
                if (appliances[position].viewType != ApplianceAdapter.typeHeader)
                    when (appliances[position].name!!) {
                        "电视" -> (activity as DeviceActivity).pushContentFragment(TurnOffTvFragment())
                        else -> {
                        }
                    }
            }
        })
    }

    override fun initData2() {
        // Clearing first means a repeated call rebuilds the list instead of appending a second
        // copy. Headers carry only a title, and items carry only an icon and a name.
        appliances.clear()
        appliances.add(AddApplianceModel(null, null, "选择要控制的电器类型", ApplianceAdapter.typeHeader))
        appliances.add(AddApplianceModel( R.drawable.img_test_head,"电视", null, ApplianceAdapter.typeItem))
        appliances.add(AddApplianceModel(R.drawable.img_test_head,"空调", null, ApplianceAdapter.typeItem))
        appliances.add(AddApplianceModel( R.drawable.img_test_head,"机顶盒", null, ApplianceAdapter.typeItem))
        appliances.add(AddApplianceModel( R.drawable.img_test_head,"测试", null, ApplianceAdapter.typeItem))
        appliances.add(AddApplianceModel(null, null, "可自定义遥控器", ApplianceAdapter.typeHeader))
        appliances.add(AddApplianceModel( R.drawable.img_test_head,"自定义", null, ApplianceAdapter.typeItem))
    }

    override fun onClick(v: View?) {
        when (v) {
            // The arrow is looked up again and compared by identity with the clicked view.
            requireView().findViewById<CustomizedActionBar>(R.id.ab_appliance).getLeftArrow() -> {
                (this@AddApplianceFragment.activity as DeviceActivity).onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows the user's remote controllers as a three-column grid, with a button that opens
 * AddApplianceFragment to add another appliance. initData2 appends the controller entries to a
 * list that ControllerAdapter holds as the same instance. initView2 attaches that adapter and a
 * click listener that toasts the tapped entry's name. No span lookup is set, so every cell takes
 * one span. The back arrow passes control to DeviceActivity's back handling.
 */
package com.talrirex.smarthome.device.deviceall.bl_heidou

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.deviceall.bl_heidou.adapter.ControllerAdapter
import com.talrirex.smarthome.device.deviceall.bl_heidou.model.AddApplianceModel
import com.talrirex.smarthome.widget.VerticalButtonLayout

class BlHeidouFragment : BaseFragment(R.layout.fragment_bl_heidou), View.OnClickListener {

    private var adapter: ControllerAdapter? = null
    /**
     * These entries pass 0 as viewType, but ControllerAdapter never reads it.
     */
    private val controllers: MutableList<AddApplianceModel> = mutableListOf()

    override fun initView2() {
        requireView().findViewById<CustomizedActionBar>(R.id.ab_bl_heidou).getLeftArrow()?.setOnClickListener(this)
        // Each press pushes a new AddApplianceFragment onto DeviceActivity.
        requireView().findViewById<VerticalButtonLayout>(R.id.btn_bl_heidou).setOnBtnClickListener(object : VerticalButtonLayout.OnBtnClickListener{
            override fun onButtonClick() {
                (this@BlHeidouFragment.activity as DeviceActivity).pushContentFragment(AddApplianceFragment())
            }
        })
        val gridLayoutManager = GridLayoutManager(context, 3)
        adapter = ControllerAdapter(controllers)
        requireView().findViewById<RecyclerView>(R.id.recycler_my_controler).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_my_controler).adapter = adapter
        adapter?.setOnItemClickListener(object : ControllerAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // A null name would show as the text "null", since toString is called on the
                // nullable value.
                showToast(controllers[position].name.toString())
            }
        })
    }

    override fun initData2() {
        // The list is not cleared here, so each call appends another four entries.
        controllers.add(AddApplianceModel(R.drawable.img_test_controler, "空调", null, 0))
        controllers.add(AddApplianceModel(R.drawable.img_test_controler, "电视", null, 0))
        controllers.add(AddApplianceModel(R.drawable.img_test_controler, "机顶盒", null, 0))
        controllers.add(AddApplianceModel(R.drawable.img_test_controler, "测试", null, 0))
    }

    override fun onClick(v: View?) {
        when (v) {
            // The arrow is looked up again and compared by identity with the clicked view.
            requireView().findViewById<CustomizedActionBar>(R.id.ab_bl_heidou).getLeftArrow() -> {
                (this@BlHeidouFragment.activity as DeviceActivity).onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

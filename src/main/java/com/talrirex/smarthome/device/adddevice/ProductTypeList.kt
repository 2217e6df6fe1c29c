/*
 * Lists the product categories of the current house and lets the user pick one. initView2 connects
 * the RecyclerView to ProductTypeAdapter2 over the shared productTypes list, and a tap pushes
 * ChoseProduct with the tapped position. initData2 refills that list from DeviceManager's house
 * info. A SceneDetailEvent of type 5 with error code 1000 triggers the refill again.
 */
package com.talrirex.smarthome.device.adddevice

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.raltevio.elink.manager.categories
import com.raltevio.elink.type.ProductCategory
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceProductActivity
import com.talrirex.smarthome.device.adapter.ProductTypeAdapter2
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.event.SceneDetailEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductTypeList : BaseFragment(R.layout.fragment_add_device) {
    private val TAG = "ProductTypeList"

    private var adapter: ProductTypeAdapter2? = null
    private val productTypes = ArrayList<ProductCategory>()

    override fun isEventBusEnabled(): Boolean {
        // Returning true opts this fragment into event delivery, which the onDeviceEvent
        // subscriber relies on.
        return true
    }

    override fun initView2() {
        val action_bar = view!!.findViewById<CustomizedActionBar>(R.id.ab_add_device)
        action_bar.getLeftArrow()?.setOnClickListener(this)
        // The right menu is removed from the action bar, leaving only the back arrow and the
        // title.
        action_bar.removeView(action_bar.getRightMenu())
        action_bar.setTitle("选择类型")


        val layoutman = LinearLayoutManager(context)
        val recyclerview = view!!.findViewById<RecyclerView>(R.id.recyclerview_add_device)
        recyclerview.layoutManager = layoutman
        adapter = ProductTypeAdapter2(this.context!!, productTypes)
        recyclerview.adapter = adapter
        adapter?.setListener(object : ProductTypeAdapter2.ProductTypeClickListener {
            override fun onItemClick(view: View, position: Int) {
                val fragment = ChoseProduct()
                val bundle = Bundle()
                // Only the list index is passed, so it is meaningful only against the category
                // order that productTypes holds when the tap happens.
                bundle.putInt("position", position)
                fragment.arguments = bundle
                (activity as DeviceProductActivity).pushContentFragment(fragment)
            }
        })
        // Device groups are loaded only when none are held yet.
        if (DeviceManager.instance.getDeviceGroups().size == 0) {
            DeviceManager.instance.loadDeviceGroups()
        }
    }

    override fun initData2() {

        // The list is cleared and refilled in place rather than replaced, because it is the same
        // object handed to the adapter in initView2. The safe call on the adapter lets this run
        // before the adapter exists.
        productTypes.clear()
        val houseProductInfo = DeviceManager.instance.getHouseInfo()
        val categorys = houseProductInfo.categories
        productTypes.addAll(categorys)
        adapter?.notifyDataSetChanged()

    }

    override fun onClick(p0: View?) {
        val action_bar = view!!.findViewById<CustomizedActionBar>(R.id.ab_add_device)
        when {
            p0 == action_bar.getLeftArrow() -> (activity as BaseActivity).onBackPressed()
        }

    }



    override fun onDestroyView() {
        super.onDestroyView()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceEvent(event: SceneDetailEvent) {
        when (event.type) {
            // Any other event type, or type 5 with a different error code, is ignored.
            5 -> if (event.errorCode == 1000) {
                initData2()
            }
            else -> {
            }

        }
    }
}

/*
 * Lists the products of one device category grouped by manufacturer, and sends a tap on a product
 * to the network-setup screen that matches its config type. onCreate reads the category index from
 * the "position" argument. initData2 resolves that index against the house info's categories and
 * fills the linear layout with a manufacturer header followed by that manufacturer's product rows.
 * Each row's click handler stores the chosen product in DeviceManager and then pushes a fragment,
 * first passing through a blocking authorization for one manufacturer. A matching event bus
 * notification rebuilds the whole list.
 */
package com.talrirex.smarthome.device.adddevice

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.raltevio.elink.manager.filterByCategoryKey
import com.raltevio.elink.manager.categories
import com.raltevio.elink.type.ProductConfigType
import com.raltevio.elink.type.ProductDetail
import com.raltevio.elink.type.ProductManufacturer
import com.talrirex.jdsdk.auth.AuthHelper
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.deviceall.all_gateway_child.AllChoseGateway
import com.talrirex.smarthome.device.deviceall.all_wifi.AllSelectWifiFragment
import com.talrirex.smarthome.device.deviceall.tuya_gateway.GatewayConfig
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.event.SceneDetailEvent
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.widget.ItemTextDetailView
import com.talrirex.smarthome.widget.ItemTextView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChoseProduct :  BaseFragment(R.layout.fragment_chose_product_model) {
    private val TAG = "ChoseProduct"
    private var productManufacturers: MutableList<ProductManufacturer> = mutableListOf()
    private var productDetails: MutableList<ProductDetail> = mutableListOf()
    /**
     * Set in onCreate and null when the fragment has no arguments; initData2 dereferences it with
     * !!, so it must be non-null and a valid index into the house categories by then.
     */
    private var position: Int? = 0
    /**
     * Only the action bar's left arrow is handled, and back navigation is handed to the hosting
     * BaseActivity.
     */
    override fun onClick(v: View?) {
        if (v != null && v == requireView().findViewById<CustomizedActionBar>(R.id.ab_add_device).getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        }
    }


    fun createManufacturerView(facturer:String):View{
        val itv=ItemTextView(activity!!)
        itv.setTitle(facturer)
        return itv
    }
    /**
     * isBottom hides the separator line under the last row of a manufacturer group, and the click
     * listener carries all routing for that product.
     */
    fun createProductView(productDetail: ProductDetail,isBottom:Boolean):View{
        val itdv=ItemTextDetailView(activity!!)
        itdv.setTitle(productDetail.productName)
        itdv.setBottomLineVisible(!isBottom)
        if(productDetail.hasProductModel){
            itdv.showProductModel()
        }
        itdv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // The selection goes into DeviceManager before any fragment is pushed, so it is
                // already set when the next screen starts.
                DeviceManager.instance.setProductDetail(productDetail)
                LogUtil.debug(TAG, "productDetail: $productDetail")
                LogUtil.debug(TAG, "product configType: ${productDetail.configType}")
                if (productDetail.manufacturer.desc == ProductManufacturer.JD.desc) {
                    // JD products: check authorization first, otherwise open MyHomeActivity
                    GlobalScope.launch {
                      // authorizeBlocking blocks its thread, which is why it runs inside a
                      // background coroutine and not in the click handler. A false result opens
                      // MyHomeActivity with type 4 instead of continuing setup.
                      val result=AuthHelper.authorizeBlocking()
                        if(!result){
                            activity?.runOnUiThread {
                                val intent=Intent(context,MyHomeActivity::class.java)
                                intent.putExtra("type",4)
                                context?.startActivity(intent)
                            }
                        }else{
                            // Fragment pushes and toasts must run on the UI thread. The safe call
                            // on activity means nothing happens if the fragment was detached while
                            // authorization was pending.
                            activity?.runOnUiThread {
                            if (productDetail.configType== ProductConfigType.WIFI_CONFIG) {
                                (activity as? BaseActivity)?.pushContentFragment(AllSelectWifiFragment())

                            } else if (productDetail.configType== ProductConfigType.SUB_DEV_CONFIG) {
                                (activity as? BaseActivity)?.pushContentFragment(AllChoseGateway())
                            } else if (productDetail.configType== ProductConfigType.WIRED_CONFIG) {
                                (activity as? BaseActivity)?.pushContentFragment(GatewayConfig())
                            } else {
                                showToast("未知配网类型")
                            }
                            }
                        }
                    }
                }else{
                    // Other manufacturers are routed directly on the click thread. The hard cast
                    // requires the host to be a BaseActivity.
                    if (productDetail.configType==ProductConfigType.WIFI_CONFIG) {
                        (activity as BaseActivity).pushContentFragment(AllSelectWifiFragment())
                    } else if (productDetail.configType== ProductConfigType.SUB_DEV_CONFIG) {
                        (activity as BaseActivity).pushContentFragment(AllChoseGateway())
                    } else if (productDetail.configType== ProductConfigType.WIRED_CONFIG) {
                        (activity as BaseActivity).pushContentFragment(GatewayConfig())
                    } else {
                        showToast("未知配网类型")
                    }
                }

            }

        })
        return itdv
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = arguments?.getInt("position",0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView2() {
        requireView().findViewById<CustomizedActionBar>(R.id.ab_add_device).getLeftArrow()?.setOnClickListener(this)
        requireView().findViewById<CustomizedActionBar>(R.id.ab_add_device).removeView(
            requireView().findViewById<CustomizedActionBar>(R.id.ab_add_device).getRightMenu()
        )
        requireView().findViewById<CustomizedActionBar>(R.id.ab_add_device).setTitle("选择型号")
    }

    /**
     * Existing rows are removed first, so a rebuild triggered by onDeviceEvent replaces the list
     * instead of appending a second copy.
     */
    override fun initData2() {
        productManufacturers.clear()
        requireView().findViewById<LinearLayout>(R.id.ll_device_model).removeAllViews()
        val categories= DeviceManager.instance.getHouseInfo().categories
        val category=categories[position!!]
        val result = DeviceManager.instance.getHouseInfo().filterByCategoryKey(category.categoryKey)
        result.forEach {item->
           LogUtil.debug(TAG, "厂商：====${item.key.desc}==")
            requireView().findViewById<LinearLayout>(R.id.ll_device_model).addView(createManufacturerView(item.key.desc))
            val productDetails=item.value
            val size=productDetails.size
            // The isBottom flag is index == size - 1. For a group of 3 products only index 2
            // passes true, so only that row drops its bottom line.
            productDetails.forEachIndexed { index, productDetail ->
                LogUtil.debug(TAG, "==设备：==${productDetail.productName}====")
                requireView().findViewById<LinearLayout>(R.id.ll_device_model).addView(createProductView(productDetail,index==size-1))

            }

        }
    }

    /**
     * Only type 5 with errorCode 1000 rebuilds the list, and every other event is ignored. The
     * main thread mode is needed because initData2 touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceEvent(event: SceneDetailEvent) {
        when (event.type) {
            5 -> {
                if (event.errorCode == 1000) {
                    initData2()
                }
            }

        }

    }

    /**
     * Returning true opts this fragment into event bus delivery, so that onDeviceEvent receives
     * events.
     */
    override fun isEventBusEnabled(): Boolean {
        return true
    }
}

/*
 * Lets the user pick which online gateway the product held in DeviceManager.instance should be set
 * up under. initView2 keeps the devices that are online and whose productKey is among that
 * product's parent product keys. It fills the shared gateways list and shows it through
 * ProductTypeAdapter. Tapping a row pushes AllGatewayChildConnectingFragment with that gateway's
 * id. If nothing matches, it shows the empty layout and a dialog. The add_gateway button instead
 * swaps the stored product detail for a matching gateway product from the house info, then pushes
 * the config fragment that fits its configType.
 */
package com.talrirex.smarthome.device.deviceall.all_gateway_child

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.raltevio.elink.type.ProductConfigType
import com.raltevio.elink.type.Device2
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.adapter.ProductTypeAdapter
import com.talrirex.smarthome.device.deviceall.all_wifi.AllSelectWifiFragment
import com.talrirex.smarthome.device.deviceall.tuya_gateway.GatewayConfig
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.widget.dialog.AlertDialog
import kotlinx.android.synthetic.main.fragment_chose_gateway.*

class AllChoseGateway: BaseFragment(R.layout.fragment_chose_gateway) {

    private val tag = "AllChoseGateway"

    private var adapter:ProductTypeAdapter? = null
    // The adapter gets this same list instance, so a tapped position indexes straight back into
    // it.
    private val gateways = ArrayList<Device2>()


    // The right button only dismisses the dialog. The left one dismisses it and leaves this
    // screen.
    private fun showNoGatewayDialog() {
        val dialog = AlertDialog()
        val bundle = Bundle()

        bundle.putString("title", "没有可用网关")
        bundle.putString("subtitle", "没有发现可用网关，现在去添加")

        bundle.putString("leftButton", resources.getString(R.string.text_no))
        bundle.putString("rightButton", getResources().getString(R.string.text_goto_setting))

        dialog.arguments = bundle
        dialog.show(fragmentManager, "alert")
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onRightClick() {
                dialog.dismiss()
            }

            override fun onLeftClick() {
                dialog.dismiss()

                // Finishes the whole activity when it was opened on the gateway-child page. Otherwise
                // only this fragment is popped.
                if (DeviceActivity.currentPage == DeviceActivity.gatewayChildPage) {
                    (getActivity() as BaseActivity).finish()
                } else {
                    popBackStack()
                }
            }
        })

    }

    fun openConnecting(gatewayElinkId:String) {
        val fragment = AllGatewayChildConnectingFragment()
        val bundle = Bundle()
        // The gateway id travels in the fragment arguments under the key gatewayDeviceId.
        bundle.putString("gatewayDeviceId", gatewayElinkId)
        fragment.arguments = bundle

        (activity as BaseActivity).pushContentFragment(fragment)
    }

    override fun initView2() {
            ab_add_device.getLeftArrow()?.setOnClickListener(this)
            ab_add_device.removeView(ab_add_device.getRightMenu())
            add_gateway.setOnClickListener(this)


        val productDetail = DeviceManager.instance.getProductDetail()
        //遍历设备删除之前的网关缓存
        gateways.clear()
        // productDetail!! is evaluated once per device, so a null product detail throws here only
        // when the device list is not empty. Example: with parent keys [p1], an online p1 device
        // is kept, while an offline p1 device and an online p2 device are dropped.
        gateways.addAll(DeviceManager.instance.getDevices().filter {
            productDetail!!.getParentProductKeys().contains(it.productKey)&&it.isOnline
        })

        val layoutManager = LinearLayoutManager(context)
        recyclerview_chouse_gateway.layoutManager = layoutManager
        adapter = ProductTypeAdapter(context!!, gateways)
        recyclerview_chouse_gateway.adapter = adapter
        adapter?.setListener(object :ProductTypeAdapter.ProductClickListener{
            override fun onItemClick(view: View, position: Int) {
                openConnecting(gateways[position].id)
            }
        })

        com.talrirex.smarthome.common.utils.LogUtil.debug(tag, "==parent devices list:$gateways ===")
        // With no gateway, the list and the hint are hidden, the empty layout is shown, and the
        // dialog offers to add a gateway.
        if(gateways.size==0){
            sl_chouse_gateway.visibility=View.GONE
            rl_no_gateway.visibility=View.VISIBLE
            tv_more_than_one_tips.visibility=View.GONE
            showNoGatewayDialog()
        } else {
            // The title shows the first gateway's name, whatever the count.
            ab_add_device.setTitle(gateways[0].name)
            sl_chouse_gateway.visibility=View.VISIBLE
            rl_no_gateway.visibility=View.GONE
            tv_more_than_one.text="发现" + gateways.size + "个网关"
            if (productDetail != null) {
                tv_more_than_one_tips.text = "请选择将" + productDetail.productName + "配置到哪个网关下"
            }
        }

    }

    override fun initData2() {

    }

    override fun onClick(v: View?) {
        when (v) {
            // The back arrow goes through the activity's own back handling rather than popping
            // this fragment directly.
            ab_add_device.getLeftArrow() -> {
                (activity as BaseActivity).onBackPressed()
            }

            add_gateway -> {
                popBackStack()
                // getProductDetail() is read again for every entry. Once a match replaces the
                // detail, later entries are tested against the new detail's parent keys.
                DeviceManager.instance.getHouseInfo().forEach {
                    if ((DeviceManager.instance.getProductDetail() ?: throw NullPointerException()).getParentProductKeys().contains(it.productKey)) {
                        DeviceManager.instance.setProductDetail(it)
                    }
                }

                LogUtil.debug(
                        tag,
                        "==todo configType: " + (DeviceManager.instance.getProductDetail() ?: throw NullPointerException()).configType + "=="
                )

                val baseActivity: BaseActivity
                val baseFragment: BaseFragment

                // WIRED_CONFIG pushes GatewayConfig and WIFI_CONFIG pushes AllSelectWifiFragment.
                // Any other type returns with nothing pushed, after this fragment has already been
                // popped.
                if ((DeviceManager.instance.getProductDetail()
                                ?: throw NullPointerException()).configType == ProductConfigType.WIRED_CONFIG
                ) {
                    baseActivity = activity as BaseActivity
                    baseFragment = GatewayConfig()
                } else if ((DeviceManager.instance.getProductDetail()
                                ?: throw NullPointerException()).configType == ProductConfigType.WIFI_CONFIG
                ) {
                    baseActivity = this
                            .activity as BaseActivity
                    baseFragment = AllSelectWifiFragment()
                } else {
                     return
                }
                baseActivity.pushContentFragment(baseFragment)

            }
        }


    }

    override fun onDestroyView() {super.onDestroyView()}
}

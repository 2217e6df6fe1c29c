/*
 * Runs Wi-Fi provisioning for a new device and shows its progress. onCreate reads the network
 * name, password and product type from the arguments. initView2 passes them, with the current
 * house id and a timeout, to DeviceConfigurator.startWifiConfig, and initData2 draws one loading
 * row per step. The configurator's callbacks store the device's id, alias and h5 route, then post
 * SUCCESS_WHAT or FAILURE_WHAT to ResultHandler. ResultHandler updates the rows and pushes
 * BindDeviceSuccessFragment or ConnectDeviceFailFragment onto DeviceActivity. The arguments must
 * be read before startWifiConfig runs, because it reads the fields they fill.
 */
package com.talrirex.smarthome.device.adddevice

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.Device
import com.talrirex.jdsdk.device.DeviceConfigurator
import com.talrirex.jdsdk.device.DeviceOpCallback
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.widget.LoadingStateLayout

class ConnectingFragment : BaseFragment(R.layout.fragment_connecting) {
    private val TAG = "ConnectingFragment"


    /**
     * These step labels are drawn as rows in ly_state. ResultHandler redraws the rows from this
     * same list, so a row's position in the layout equals the step's index here.
     */
    private val steps = ArrayList<String>()
    /**
     * The handler is built with the no-argument Handler constructor, so it delivers on the Looper
     * of the thread that creates the fragment. The configurator's callbacks reach the views only
     * through this handler.
     */
    private val handler = ResultHandler()
    private var wifiName = ""
    private var wifiPassword = ""
    private var productType = ""
    private var deviceId = ""
    private var aliasName = ""
    private var h5Router = ""

    fun startWifiConfig() {
        // Only the product type and network name are logged; the password is masked.
        LogUtil.debug(TAG, "wifi配置:" + productType + " " + wifiName + " ***")
        DeviceConfigurator.startWifiConfig(productType, wifiName, wifiPassword, HouseManager.instance.getCurrentHouseId(),
                null, BaseApplication.timeoutSeconds, object : DeviceOpCallback {
            override fun onProgress(i: Int, i1: Int) {

            }

            override fun onSuccess(data: Device) {
                LogUtil.debug(TAG, "wifi配置成功:" + data)
                // These fields are written before sendMessage, so the handler reads this device's
                // values when it builds the next fragment.
                deviceId = data.deviceId
                aliasName = data.aliasName
                h5Router = data.h5Router

                val message = Message()
                message.arg1 = 0
                message.what = SUCCESS_WHAT

                handler.sendMessage(message)
            }

            override fun onError(arg1: Int) {
                LogUtil.debug(TAG, "wifi配置失败:" + arg1)
                val message = Message()
                // The error code is carried in arg1. ResultHandler maps a nonzero code to
                // NET_ERROR and zero to BIND_ERROR.
                message.arg1 = arg1
                message.what = FAILURE_WHAT
                handler.sendMessage(message)
            }
        })
    }

    override fun initView2() {
        (view!!.findViewById<CustomizedActionBar>(R.id.ab_connectding)).getLeftArrow()?.setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        // Provisioning starts as soon as the click listeners are attached.
        startWifiConfig()

    }


    override fun initData2() {
        steps.add("设备配网")
        steps.add("设备绑定")
        // Each row starts in LOADING. The Next button stays disabled until the success message
        // redraws the rows.
        for (step in steps) {
            val viewItem = LoadingStateLayout(context!!)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_HORIZONTAL
            params.topMargin = DensityUtil.dpToPx(context!!, 7f)
            viewItem.setLoadingTips(step)
            view!!.findViewById<LinearLayout>(R.id.ly_state)?.addView(viewItem, params)

            viewItem.setState(LoadingStateLayout.STATE.LOADING)
            val finishButton = view!!.findViewById<Button>(R.id.btn_next)
            finishButton.isEnabled = false
        }

    }

    override fun onClick(p0: View?) {
        if (p0 == view!!.findViewById<CustomizedActionBar>(R.id.ab_connectding).getLeftArrow()) {
            (activity as DeviceActivity).onBackPressed()
        } else if (p0 == view!!.findViewById<Button>(R.id.btn_next)) {
            activity!!.finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            wifiName = arguments!!.getString("wifiname")
            wifiPassword = arguments!!.getString("wifipassword")
            productType = arguments!!.getString("productType")
            LogUtil.debug(TAG, "wifi名称:" + wifiName + "---wifi密码:***" + " ---productType:" + productType)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // This runs on every pause, whether or not provisioning has finished, and only the outcome
        // is logged.
        DeviceConfigurator.fetchGatewayList(object : RoomRequest {
            override fun onRequestDone() {
                LogUtil.debug(TAG, "stop wifi config success")
            }

            override fun onError(i: Int) {
                LogUtil.debug(TAG, "stop wifi config error: " + i)
            }

        })

    }

    inner class ResultHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val msgCode = msg?.what
            if (msgCode != null && msgCode == SUCCESS_WHAT) {
                try {
                    val llk_connect = view!!.findViewById<LinearLayout>(R.id.ly_state)
                    llk_connect?.removeAllViews()
                    // On success, the rows are rebuilt. Each step is added and set to LOADING,
                    // then fetched back by its index and set to FINISHED. For example, the second
                    // label has indexOf 1, so child 1 of ly_state is the row that finishes.
                    for (step in steps) {
                        val viewItem = LoadingStateLayout(context!!)
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.gravity = Gravity.CENTER_HORIZONTAL
                        params.topMargin = DensityUtil.dpToPx(context!!, 7f)
                        viewItem.setLoadingTips(step)
                        view!!.findViewById<LinearLayout>(R.id.ly_state)?.addView(viewItem, params)

                        viewItem.setState(LoadingStateLayout.STATE.LOADING)
                        val loadingStateLayout = view!!.findViewById<LinearLayout>(R.id.ly_state).getChildAt(steps.indexOf(step)) as LoadingStateLayout
                        loadingStateLayout.setState(LoadingStateLayout.STATE.FINISHED)

                        val finishButton = view!!.findViewById<Button>(R.id.btn_next)
                        finishButton.setEnabled(true)
                    }

                    // After the rows are finished, DeviceActivity moves on to the bind-success
                    // screen with the id, alias and h5 route stored by onSuccess.
                    hideLoading()
                    (activity as DeviceActivity).pushContentFragment(BindDeviceSuccessFragment.newInstance(deviceId, aliasName, h5Router))

                } catch (e: Exception) {

                }
            } else if (msgCode != null && msgCode == FAILURE_WHAT) {
                try {
                    hideLoading()
                    val fragment = ConnectDeviceFailFragment()
                    val bundle = Bundle()
                    // For example, onError(0) gives arg1 0 and therefore BIND_ERROR, while
                    // onError(-1) gives NET_ERROR.
                    bundle.putSerializable("errorflag", if (msg!!.arg1 != 0) ConnectDeviceFailFragment.ERRORSTATE.NET_ERROR else ConnectDeviceFailFragment.ERRORSTATE.BIND_ERROR)
                    fragment.arguments = bundle
                    (activity as DeviceActivity).pushContentFragment(fragment)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    companion object {
        // Message codes for the wifi config result
        var SUCCESS_WHAT = 200
            private set
        var FAILURE_WHAT = 500
            private set
    }
}

/*
 * Runs a device Wi-Fi configuration and then pushes a success or failure fragment onto the hosting
 * DeviceProductActivity. onCreate reads the network name, password and product type from the
 * arguments. initView2 wires the clicks and starts the configuration, and initData2 shows a
 * loading row. The loader callbacks post a Message to resultHandler, whose what field picks the
 * success or failure branch on the handler's thread. The connecting and pausedWhileConnecting
 * flags are shared by the handler and the lifecycle methods, so a pause drops the pending result
 * and a resume starts the configuration again.
 */
package com.talrirex.smarthome.device.deviceall.all_wifi

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.raltevio.elink.manager.deviceWifiConfig
import com.raltevio.elink.type.DeviceLoader
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.DeviceProductActivity
import com.talrirex.smarthome.device.adddevice.BindDeviceSuccessFragment
import com.talrirex.smarthome.device.adddevice.ConnectDeviceFailFragment
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.widget.LoadingStateLayout

class AllWifiConnectingFragment : BaseFragment(R.layout.fragment_connecting) {
    /**
     * Holds the loader returned by deviceWifiConfig so onPause can call retryLoad on it; it stays
     * null until startConfigWifi finds a product detail.
     */
    private var connectTask: DeviceLoader? = null
    private val tag = "AllWifiConnectingFragment"

    /**
     * Starts empty; each entry becomes one finished row in ly_state when a success message is
     * handled.
     */
    private var deviceNames: List<String> = ArrayList()

    /**
     * Does nothing when getProductDetail returns null. The callbacks touch no views: they only
     * copy the result fields and post a message, so all UI work happens in ResultHandler. This
     * runs from initView2 and again from onResume after a pause.
     */
    fun startConfigWifi() {
        LogUtil.debug(tag, "wifi配置:${productType} ${wifiName}")
        DeviceManager.instance.getProductDetail()?.let {
            connectTask = it.deviceWifiConfig(
                    HouseManager.instance.getCurrentHouseId(),
                    wifiName!!,
                    wifiPassword!!)
            // The first lambda handles success and the second handles failure. Each one only
            // builds a message for resultHandler.
            connectTask?.loadDevices(context!!, BaseApplication.timeoutSeconds, {
                LogUtil.debug(tag, "wifi配置成功:${it}")
                // These values are kept on the fragment for BindDeviceSuccessFragment.newInstance
                // in the success branch.
                deviceId = it.deviceId
                aliasName = it.aliasName
                h5Router = it.h5Router
                val message = Message()
                message.arg1 = 0
                message.what = successCode
                resultHandler.sendMessage(message)
            }, {
                LogUtil.debug(tag, "wifi配置失败:${it.errorCode}")
                val message = Message()
                // The error code travels in arg1; the failure branch maps a nonzero code to
                // NET_ERROR and zero to BIND_ERROR. For example, errorCode 3 gives NET_ERROR.
                message.arg1 = it.errorCode
                message.what = failCode
                resultHandler.sendMessage(message)
            })
        }
    }

    /**
     * getLeftArrow may return null, hence the safe call. The configuration starts only after both
     * listeners are set.
     */
    override fun initView2() {
        requireView().findViewById<CustomizedActionBar>(R.id.ab_connectding).getLeftArrow().also {
            it?.setOnClickListener(this)
        }

        requireView().findViewById<Button>(R.id.btn_next).also {
            it.setOnClickListener(this)
        }

        startConfigWifi()
    }

    /**
     * Clears ly_state and adds one centred loading row, 7 dp below the previous content after
     * dpToPx conversion. The state is set after addView.
     */
    override fun initData2() {
        requireView().findViewById<LinearLayout>(R.id.ly_state).removeAllViews()
        var loadingStateLayout = LoadingStateLayout(context!!)
        var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        lp.topMargin = DensityUtil.dpToPx(context!!, 7f)
        loadingStateLayout.setLoadingTips("正在添加设备")
        requireView().findViewById<LinearLayout>(R.id.ly_state)?.addView(loadingStateLayout, lp)
        loadingStateLayout.setState(LoadingStateLayout.STATE.LOADING)
    }

    /**
     * Matches the clicked view by equality against views looked up again. The back arrow defers to
     * the activity's onBackPressed and the next button finishes the activity.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<CustomizedActionBar>(R.id.ab_connectding).getLeftArrow() -> {
                (activity as DeviceProductActivity).onBackPressed()
            }

            requireView().findViewById<Button>(R.id.btn_next) -> {
                activity!!.finish()
            }
        }
    }

    companion object {
        /**
         * These values are only compared with msg.what to choose the handler branch.
         */
        private var successCode = 200
        private var failCode = 500
    }

    /**
     * Created with the fragment, so it uses the looper of the constructing thread.
     */
    private val resultHandler = ResultHandler()

    /**
     * These stay empty strings until onCreate reads the arguments.
     */
    private var wifiName: String = ""
    private var wifiPassword: String = ""
    private var productType: String = ""
    private var deviceId: String = ""
    private var aliasName: String = ""
    private var h5Router: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The argument keys are "wifiname", "wifipassword" and "productType".
            wifiName = it.getString("wifiname")
            wifiPassword = it.getString("wifipassword")
            productType = it.getString("productType")
            LogUtil.debug(tag, "wifi名称:${wifiName} ---productType:${productType}")
        }
    }

    inner class ResultHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Any handled message clears connecting, so a later onPause cancels nothing and
            // onResume does not restart.
            this@AllWifiConnectingFragment.connecting = false
            when {
                // Every step is inside a try whose catch is empty, so if an earlier step throws,
                // the fragment push is skipped without notice.
                msg?.what == successCode -> {
                    try {
                        view?.findViewById<LinearLayout>(R.id.ly_state)?.removeAllViews()
                        for (item in deviceNames) {
                            var loadingStateLayout = LoadingStateLayout(context!!)
                            var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            lp.gravity = Gravity.CENTER_HORIZONTAL
                            lp.topMargin = DensityUtil.dpToPx(context!!, 7f)
                            loadingStateLayout.setLoadingTips(item)
                            view?.findViewById<LinearLayout>(R.id.ly_state)?.addView(loadingStateLayout, lp)
                            loadingStateLayout.setState(LoadingStateLayout.STATE.LOADING)
                            // indexOf returns the first position of item. ly_state was cleared and
                            // gets one row per name, so for distinct names this is the row just
                            // added.
                            var loadingStateLayoutBottom = requireView().findViewById<LinearLayout>(R.id.ly_state).getChildAt(deviceNames.indexOf(item)) as LoadingStateLayout
                            loadingStateLayoutBottom.setState(LoadingStateLayout.STATE.FINISHED)
                            requireView().findViewById<Button>(R.id.btn_next).also {
                                it.isEnabled = true
                            }
                        }
                        hideLoading()

                        (activity as? DeviceProductActivity)?.let {
                            it.pushContentFragment(BindDeviceSuccessFragment.newInstance(deviceId, aliasName, h5Router))
                        }
                    } catch (e: Exception) {
                    }
                }

                // The failure fragment takes its errorflag from arg1 as a Serializable enum value.
                msg?.what == failCode -> {
                    try {
                        hideLoading()
                        (activity as? DeviceProductActivity)?.let {
                            var connectDeviceFailFragment = ConnectDeviceFailFragment()
                            var bundle = Bundle().apply {
                                putSerializable("errorflag", if (msg?.arg1 != 0) ConnectDeviceFailFragment.ERRORSTATE.NET_ERROR else ConnectDeviceFailFragment.ERRORSTATE.BIND_ERROR)
                            }
                            connectDeviceFailFragment.arguments = bundle
                            it.pushContentFragment(connectDeviceFailFragment)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Starts true and is set false only by ResultHandler.
     */
    private var connecting = true
    /**
     * Set by onPause and cleared by onResume, so the restart happens at most once per pause.
     */
    private var pausedWhileConnecting = false

    /**
     * Only while no result has been handled yet: queued result messages are dropped so no fragment
     * is pushed after the pause, and the task gets retryLoad with empty callbacks. The
     * configuration is started again in onResume.
     */
    override fun onPause() {
        super.onPause()
        if (connecting)
            // Acts only when startConfigWifi would have been able to create a task.
            if (DeviceManager.instance.getProductDetail() != null) {
                resultHandler.removeCallbacksAndMessages(null)
                connectTask?.retryLoad({},{})
                pausedWhileConnecting = true
            }
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before the restart, so a second resume without a pause does nothing.
        // For example, a pause and resume before any result calls startConfigWifi again and
        // replaces connectTask.
        if (pausedWhileConnecting) {
            pausedWhileConnecting = false
            if (connecting) startConfigWifi()
        }
    }

}

/*
 * Runs the screen that configures a child device through a parent gateway and sends the user to a
 * success or failure page. onCreate reads the gateway id, initData2 draws one loading row per tip
 * and disables the next button, and initView2 wires the clicks and starts the load. The loader's
 * success and failure callbacks post Messages to ConnectHandler, which replaces this fragment with
 * the result screen. Until the first message arrives, onPause calls retryLoad on the connector and
 * onResume starts the load again.
 */
package com.talrirex.smarthome.device.deviceall.all_gateway_child

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.raltevio.elink.manager.deviceSubConfig
import com.raltevio.elink.type.DeviceLoader
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.adddevice.BindDeviceSuccessFragment
import com.talrirex.smarthome.device.adddevice.ConnectDeviceFailFragment
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.widget.LoadingStateLayout
import java.util.ArrayList
import java.util.HashMap

class AllGatewayChildConnectingFragment : BaseFragment(R.layout.fragment_connecting) {
    private val tag2 = "AllGatewayChildConnectingFragment"

    /**
     * Tip texts, filled in initData2; the handler's success branch rebuilds the rows from this
     * list in the same order.
     */
    private var tips: MutableList<String> = ArrayList()
    private val handler: ConnectHandler = ConnectHandler()
    private var gatewayDeviceId = ""
    private var childDeviceId = ""
    private var childAliasName = ""
    private var childH5Router=""
    /**
     * Stays true only until ConnectHandler takes its first message; onPause and onResume check it
     * to decide whether to interrupt and restart the load.
     */
    private var pauseStopEnabled = true

    private var connector: DeviceLoader? = null

    /**
     * Handler 消息类型
     */
    companion object{
        /**
         * 配置成功
         */
        val successWhat=200
        /**
         * 配置失败
         */
        val failureWhat=500
    }

    /**
     * Created by the fragment's field initializer, so the no-argument Handler posts to the Looper
     * of the thread that builds the fragment; messages from the loader callbacks run here.
     */
    inner class ConnectHandler : Handler() {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Cleared for every message, even one whose what matches neither case, so later pauses
            // no longer interrupt the load.
            pauseStopEnabled = false
            when (msg?.what) {
                successWhat -> {
                    try {
                        (findCachedView(R.id.ly_state) as LinearLayout?)?.removeAllViews()
                        tips.forEach {
                            // 网络请求流程布局
                            val stateView = LoadingStateLayout(this@AllGatewayChildConnectingFragment.context!!)
                            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            params.gravity = Gravity.CENTER_HORIZONTAL
                            params.topMargin = DensityUtil.dpToPx(
                                this@AllGatewayChildConnectingFragment.context!!,
                                7f
                            )
                            stateView.setLoadingTips(it)
                            (findCachedView(R.id.ly_state) as LinearLayout?)?.addView(stateView, params)
                            // Each row is set to LOADING and then straight away to FINISHED, so on
                            // success every tip is shown as finished.
                            stateView.setState(LoadingStateLayout.STATE.LOADING)
                            val tempView = findCachedView(R.id.ly_state) as LinearLayout
                            val currentStateLayout =
                                tempView.getChildAt(tips.indexOf(it)) as LoadingStateLayout
                            currentStateLayout.setState(LoadingStateLayout.STATE.FINISHED)
                            // 按钮可用
                            (findCachedView(R.id.btn_next) as Button).isEnabled = true
                        }
                        // 请求成功
                        popBackStack()
                        (activity as BaseActivity).pushContentFragment(BindDeviceSuccessFragment.newInstance(
                            childDeviceId, childAliasName,childH5Router))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                failureWhat -> {
                    try {
                        popBackStack()
                        var failFragment = ConnectDeviceFailFragment()
                        var bundle = Bundle()
                        // arg1 holds the loader's error code: any nonzero code, for example 1,
                        // maps to NET_ERROR, and 0 maps to BIND_ERROR.
                        bundle.putSerializable(
                            "errorflag",
                            if (msg!!.arg1 != 0) ConnectDeviceFailFragment.ERRORSTATE.NET_ERROR
                            else ConnectDeviceFailFragment.ERRORSTATE.BIND_ERROR
                        )
                        failFragment.arguments = bundle
                        (activity as BaseActivity).pushContentFragment(failFragment)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun startConfigWifi() {
        // If there is no product detail, no loader is created and no message is ever sent, so the
        // rows stay loading and the next button stays disabled.
        DeviceManager.instance.getProductDetail()?.let {
            // The loader is built from the current house id and the gateway id read in onCreate; a
            // restart from onResume replaces the earlier connector.
            connector = it.deviceSubConfig(
                    HouseManager.instance.getCurrentHouseId(),
                    gatewayDeviceId
            )


            connector?.loadDevices(
                    context!!,
                    BaseApplication.timeoutSeconds,
                    {
                        LogUtil.debug(tag2, "子设备配置成功:$it")
                        // The child's id, alias and router are stored in fields because the
                        // handler reads them when it builds the success page.
                        childDeviceId = it.deviceId
                        childAliasName = it.aliasName
                        childH5Router=it.h5Router

                        var message = Message()
                        // The success branch does not read arg1; only the failure branch uses it.
                        message.arg1 = 0
                        message.what = successWhat

                        handler.sendMessage(message)
                    },
                    {
                        LogUtil.debug(tag2, "子设备配置失败:${it.errorCode}")

                        var message = Message()
                        message.arg1 = it.errorCode
                        message.what = failureWhat

                        handler.sendMessage(message)
                    }
            )
        }
    }

    override fun initView2() {
        (findCachedView(R.id.ab_connectding) as CustomizedActionBar).getLeftArrow()?.setOnClickListener(this)
        (findCachedView(R.id.btn_next) as Button).setOnClickListener(this)

        // The load starts only after initData2 has drawn the loading rows and disabled the next
        // button.
        startConfigWifi()
    }


    override fun initData2() {
        tips.add("扫描到可用网关")
        // The second tip includes the product name; it shows as "null" when there is no product
        // detail.
        tips.add("正扫描可用${DeviceManager.instance.getProductDetail()?.productName}")

        tips.forEach {
            // 网络请求流程布局
            val stateView = LoadingStateLayout(this.context!!)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER_HORIZONTAL
            params.topMargin = DensityUtil.dpToPx(this.context!!, 7f)
            stateView.setLoadingTips(it)
            (findCachedView(R.id.ly_state) as LinearLayout?)?.addView(stateView, params)
            stateView.setState(LoadingStateLayout.STATE.LOADING)
            // 按钮不可用
            (findCachedView(R.id.btn_next) as Button).isEnabled = false
        }
    }

    private var viewCache12: HashMap<Int, View?>? = null

    /**
     * Looks up each view id once and keeps it in a lazily created map. A null result is stored
     * too, but because the code checks for null on lookup, it searches again on the next call. It
     * returns null when the fragment has no view yet.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache12 == null) {
            viewCache12 = HashMap<Int, View?>()
        }
        var popupView = viewCache12!!.get(id)
        if (popupView == null) {
            val self = this.view ?: return null
            popupView = self.findViewById(id)
            viewCache12!!.set(id, popupView)
        }
        return popupView
    }
    /**
     * Called from onDestroyView so cached views from a destroyed hierarchy are not returned once
     * the view is recreated.
     */
    override fun clearViewCache() {
        if (viewCache12 != null)
            viewCache12!!.clear()
    }
    override fun onClick(p0: View?) {
        // The back arrow goes through the activity's back handling, while the next button finishes
        // the whole activity.
        if (p0 == (findCachedView(R.id.ab_connectding) as CustomizedActionBar).getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        } else if (p0 == findCachedView(R.id.btn_next)) {
            activity!!.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The parent gateway id must be in the "gatewayDeviceId" argument; if there are no
            // arguments, it stays empty.
            gatewayDeviceId = arguments!!.getString("gatewayDeviceId")
            LogUtil.debug(tag2, "==parent gateway id :" + gatewayDeviceId + "==")
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Set only when onPause interrupts the load, so onResume restarts the load only after such an
     * interruption.
     */
    private var pausedWhileConnecting = false

    override fun onPause() {
        super.onPause()
        // This only holds until the handler gets its first message; before that, pausing calls
        // retryLoad on the current connector. The load is started again in onResume.
        if (pauseStopEnabled) {
            DeviceManager.instance.getProductDetail()?.let {
                // The empty callbacks ignore the outcome of retryLoad; the result that counts
                // comes from the loadDevices started again in onResume.
                connector?.retryLoad({}, {})
                pausedWhileConnecting = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (pausedWhileConnecting) {
            pausedWhileConnecting = false
            // The flag is checked again because a message may have arrived while paused; in that
            // case the result screen has already been shown and no new load is started.
            if (pauseStopEnabled) startConfigWifi()
        }
    }
}

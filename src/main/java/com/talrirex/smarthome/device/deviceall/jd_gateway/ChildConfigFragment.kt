/*
 * Adds a child device under a gateway and shows progress for two steps. onCreate reads the gateway
 * id and child uuid from the arguments, and configureChildDevice passes them to
 * DeviceConfigurator.addSubDevice. The SDK callbacks never touch views: they post a Message tagged
 * with the success or fail code to MessageHandler. On success the handler marks every step row
 * finished and opens the bind-success screen. On failure it opens the failure screen with an error
 * flag. Pausing starts a gateway device fetch whose outcome is only logged.
 */
package com.talrirex.smarthome.device.deviceall.jd_gateway

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.raltevio.elink.type.Device
import com.raltevio.elink.RoomRequest
import com.talrirex.jdsdk.device.DeviceConfigurator
import com.talrirex.jdsdk.device.DeviceOpCallback
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.adddevice.BindDeviceSuccessFragment
import com.talrirex.smarthome.device.adddevice.ConnectDeviceFailFragment
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.widget.LoadingStateLayout
import kotlinx.android.synthetic.main.fragment_connecting.*

class ChildConfigFragment : BaseFragment(R.layout.fragment_connecting), View.OnClickListener {


    // The two codes serve only as Message.what values that tell MessageHandler which outcome
    // arrived.
    companion object {
        private var successCode: Int = 200
        private var failCode: Int = 500
        fun getSuccessMessage(): Int {
            return successCode
        }

        fun getFailMessage(): Int {
            return failCode
        }

        /**
         * Both ids go under the DeviceActivity keys that onCreate reads back, and an empty value
         * makes configureChildDevice abort.
         */
        fun newInstance(gatewayDid: String, uuid: String): BaseFragment = ChildConfigFragment().apply {
            arguments = Bundle().apply {
                putString(DeviceActivity.keyGatewayId, gatewayDid)
                putString(DeviceActivity.keyChildUuid, uuid)
            }
        }
    }


    private val logTag = "ChildConfigFragment"
    private var stepTitles: MutableList<String> = mutableListOf()
    // Handler() with no looper binds to the thread that constructs the fragment, so SDK callbacks
    // reach the views through that thread's queue.
    private val handler = MessageHandler()
    private var gatewayId = ""
    private var childUuid = ""
    // Set by the success callback and read by the handler when it opens the bind-success screen.
    private var deviceId = ""
    private var aliasName = ""
    private var h5Router = ""


    override fun initView2() {
        ab_connectding.getLeftArrow()?.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        configureChildDevice()
    }

    override fun initData2() {
        // One row is built per step, and the handler rebuilds the rows from this same list, so
        // each title's index is also its row position.
        stepTitles.add("设备配网")
        stepTitles.add("设备绑定")
        for (title in stepTitles) {
            val loadingStateLayout = LoadingStateLayout(context!!)
            // -2 is WRAP_CONTENT for both width and height.
            val loadingLayoutParams = LinearLayout.LayoutParams(-2, -2)
            loadingLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
            loadingLayoutParams.topMargin = DensityUtil.dpToPx(context!!, 7f)
            loadingStateLayout.setLoadingTips(title)
            ly_state?.addView(loadingStateLayout, loadingLayoutParams)
            loadingStateLayout.setState(LoadingStateLayout.STATE.LOADING)
            // Next stays disabled until the success message enables it again.
            btn_next.isEnabled = false
        }
    }

    private fun configureChildDevice() {
        LogUtil.debug(logTag, "配置子设备: gatewayId:${gatewayId}  childUuid:${childUuid}")
        // Without both ids there is nothing to configure, so the user is told and the whole
        // activity closes.
        if (TextUtils.isEmpty(gatewayId) || TextUtils.isEmpty(childUuid)) {
            showToast("设备信息获取失败,请重试")
            activity!!.finish()
            return
        }
        // Passes the current house id and the application-wide timeout in seconds, and the outcome
        // arrives through the callback below.
        DeviceConfigurator.addSubDevice(activity, gatewayId, childUuid, HouseManager.instance.getCurrentHouseId(),
                null, BaseApplication.timeoutSeconds, object : DeviceOpCallback {
            override fun onSuccess(data: Device) {
                LogUtil.debug(logTag, "子设备添加成功:$data")
                deviceId = data.deviceId
                aliasName = data.aliasName
                h5Router = data.h5Router
                val message = Message()
                message.arg1 = 0
                message.what = getSuccessMessage()
                handler.sendMessage(message)
            }

            override fun onProgress(progress: Int, total: Int) {

            }

            override fun onError(errorCode: Int) {
                LogUtil.debug(logTag, "子设备添加失败:$errorCode")
                val message = Message()
                // The SDK error code travels in arg1 so the handler can choose the failure type.
                message.arg1 = errorCode
                message.what = getFailMessage()
                handler.sendMessage(message)
            }
        })

    }


    override fun onClick(v: View?) {
        when (v) {
            // when compares the clicked view with each instance, so only these two views react.
            ab_connectding.getLeftArrow() -> {
                (activity as DeviceActivity).onBackPressed()
            }
            btn_next -> {
                activity!!.finish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without arguments, while a missing key yields
        // the empty default instead.
        gatewayId = arguments?.getString(DeviceActivity.keyGatewayId, "")!!
        childUuid = arguments?.getString(DeviceActivity.keyChildUuid, "")!!

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The request result is only logged, and nothing here reacts to it.
        DeviceConfigurator.fetchGatewayDevices(object : RoomRequest {
            override fun onError(errorCode: Int) {
                LogUtil.debug(logTag, "stopSubDeviceConfigNet fail : $errorCode")
            }

            override fun onRequestDone() {
                LogUtil.debug(logTag, "stopSubDeviceConfigNet success")
            }

        })
    }

    inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            // The success branch discards the rows built in initData2 and recreates them, so it
            // does not depend on their current state.
            if (msg?.what==getSuccessMessage()) {
                try {
                    ly_state?.removeAllViews()
                    for (title in stepTitles) {
                        val loadingStateLayout = LoadingStateLayout(context!!)
                        val loadingLayoutParams = LinearLayout.LayoutParams(-2, -2)
                        loadingLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
                        loadingLayoutParams.topMargin = DensityUtil.dpToPx(context!!, 7f)
                        loadingStateLayout.setLoadingTips(title)
                        ly_state?.addView(loadingStateLayout, loadingLayoutParams)
                        loadingStateLayout.setState(LoadingStateLayout.STATE.LOADING)
                        (ly_state.getChildAt(stepTitles.indexOf(title)) as LoadingStateLayout).setState(LoadingStateLayout.STATE.FINISHED)
                        btn_next.isEnabled = true
                    }
                    ///跳转
                    popBackStack()
                    (activity as DeviceActivity).pushContentFragment(BindDeviceSuccessFragment.newInstance(deviceId, aliasName, h5Router))
                } catch (e: Exception) {
                }
            } else if (msg?.what == getFailMessage()) {
                try {
                    popBackStack()
                    val fragment = ConnectDeviceFailFragment()
                    val bundle = Bundle()
                    // For example, onError(0) gives BIND_ERROR, while onError(-1) or any other
                    // non-zero code gives NET_ERROR. The value is stored under the errorflag key.
                    bundle.putSerializable("errorflag", if (msg.arg1 != 0) ConnectDeviceFailFragment.ERRORSTATE.NET_ERROR else ConnectDeviceFailFragment.ERRORSTATE.BIND_ERROR)
                    fragment.arguments = bundle
                    (activity as DeviceActivity).pushContentFragment(fragment)
                } catch (e: Exception) {
                    // Exceptions raised while switching screens are printed and not rethrown.
                    e.printStackTrace()
                }

            }
        }
    }


}

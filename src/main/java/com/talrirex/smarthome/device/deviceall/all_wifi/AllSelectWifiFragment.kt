/*
 * Lets the user pick a Wi-Fi network and type its password, then passes both, with productType, to
 * AllWifiConnectingFragment. initView2 wires the buttons and checkboxes, builds the dropdown popup
 * and calls refreshWifiList. refreshWifiList asks for location permission when needed; otherwise
 * it takes the scan results and the connected SSID from WifiPresenter and fills in any saved
 * password. Picking a row in the popup copies that SSID into et_wifi. initPopupWindow must run
 * before setWifiData, because setWifiData fills the list inside mPopupView.
 */
package com.talrirex.smarthome.device.deviceall.all_wifi

import android.Manifest
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.PopupWindow
import com.raltevio.elink.manager.getConfigDescription
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.DeviceProductActivity
import com.talrirex.smarthome.device.adddevice.selectwifi.WifiPresenter
import com.talrirex.smarthome.device.adddevice.selectwifi.adapter.WifiListAdapter
import com.talrirex.smarthome.manager.DeviceManager
import kotlinx.android.synthetic.main.fragment_select_wifi.*
import kotlinx.android.synthetic.main.popup_window_wifi.view.*

class AllSelectWifiFragment : BaseFragment(R.layout.fragment_select_wifi) {
    private val permissionRequestCode = 0
    private var wifiPresenter: WifiPresenter? = null
    private var selectedSsid: String? = null
    private lateinit var mWifiAdapter: WifiListAdapter
    // Holds the latest scan from WifiPresenter; onClick shows the popup only when it is non-empty,
    // and row clicks index into it.
    private var scanResults: MutableList<ScanResult> = java.util.ArrayList<ScanResult>()
    private val tag3 = "AllSelectWifiFragment"
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var mPopupView: View
    // Set to true when onClick shows the dropdown and back to false when a row is picked; it stops
    // the popup being shown twice and lets row clicks act only while it is open.
    private var popupShowing = false

    // productType is read from the arguments here so that onClick can forward it to the connecting
    // fragment.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            productType = it.getString("productType")
        }

        wifiPresenter = WifiPresenter(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // Builds a new adapter on each call and attaches it to the RecyclerView inside the popup view.
    private fun setWifiData(scanResults: MutableList<ScanResult>) {
        LogUtil.debug(tag3, "setWifiData $scanResults")
        mWifiAdapter = WifiListAdapter(scanResults)
        mWifiAdapter.setListener(object : WifiListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the fragment's scanResults field, which refreshWifiList
                // sets to the same list it passes in here.
                val items = this@AllSelectWifiFragment.scanResults[position]
                if (popupShowing) {
                    mPopupWindow.dismiss()
                    et_wifi.text = items.SSID
                    popupShowing = false
                }
            }
        })

        var linearLayoutManager = LinearLayoutManager(context)
        mPopupView.recycler_wifi.adapter = mWifiAdapter
        mPopupView.recycler_wifi.layoutManager = linearLayoutManager
        mPopupView.recycler_wifi.isNestedScrollingEnabled = false
        // Tells RecyclerView that its size does not depend on the adapter contents, so item
        // changes need no relayout of the list itself.
        mPopupView.recycler_wifi.setHasFixedSize(true)
        mPopupView.recycler_wifi.isFocusable = false
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, and it belongs to ACCESS_COARSE_LOCATION, the first
        // permission requested in refreshWifiList.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This runs once the location permission has been granted, and loads the list as on a
            // normal start.
            refreshWifiList()
        }
    }

    private fun refreshWifiList() {
        // Scanning for Wi-Fi networks needs the location permission from Android 6.0 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The fine location permission is requested along with the coarse one. Returning here
            // defers loading, which resumes in onRequestPermissionsResult if permission is
            // granted.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), permissionRequestCode)
            return
        }
        scanResults.clear()
        // Throws if the presenter is null, so this path relies on onCreateView having run first.
        scanResults = wifiPresenter?.getScanResultList()!!
        selectedSsid = wifiPresenter?.getConnectedSsid()
        // When a connected SSID is known, it is filled in with any password stored for it. The
        // save checkbox is also ticked, so onClick stores the password again.
        if (!TextUtils.isEmpty(selectedSsid)) {
            et_wifi.text = selectedSsid.toString()
            val password = SharedPreferenceManager.instance.getPasswordForSsid(selectedSsid!!)
            if (!TextUtils.isEmpty(password)) {
                et_wifi_password.setText(password)
                checkbox_password.isChecked = true
            }
        }
        // On an empty scan the popup gets no adapter, and onClick will not open it.
        if (!scanResults.isEmpty()) {
            setWifiData(scanResults)
        }
    }

    override fun initView2() {
        ab_select_wifi.getLeftArrow()?.setOnClickListener(this)
        btn_select_wifi.visibility = View.GONE
        btn_select_wifi.setOnClickListener(this)
        btn_next.setOnClickListener(this)

        checkbox_password.setOnCheckedChangeListener(PasswordCheckListener())
        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            val etPassword = et_wifi_password
            etPassword.inputType = if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Changing inputType can move the cursor, so it is put back at the end of the text.
            etPassword.setSelection(etPassword.text.length)
        }

        initPopupWindow()
        refreshWifiList()

        var p = DeviceManager.instance.getProductDetail()
        if (p != null) {
            // The title is set only when a product detail exists; otherwise the layout's text
            // stays.
            tv_wifi_title.text = "确保" + p.productName + "设备状态正常"
        }
        p = DeviceManager.instance.getProductDetail()
        if (p != null) {
            // The description comes through a callback; the failure callback does nothing, so on
            // error the layout's text stays.
            p.getConfigDescription({ config ->
                tv_wifi_description.text = config.desc
            }) { throwable ->

            }
        }
    }

    override fun initData2() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when {
            v === btn_next -> {
                // Checks run in order: no SSID, empty password, then length. A 7-character
                // password is rejected and an 8-character one passes.
                if (TextUtils.isEmpty(et_wifi.text)) {
                    showToast(resources.getString(R.string.text_select_wifi))
                } else if (TextUtils.isEmpty(et_wifi_password.text)) {
                    showToast(resources.getString(R.string.text_input_wifi_password))
                } else if (et_wifi_password.text.length < 8) {
                    showToast(resources.getString(R.string.text_wifi_password_too_short))
                } else {
                    val wifiName = et_wifi.text
                    val wifiPassword = et_wifi_password.text
                    // The password is stored under the SSID only while the save checkbox is
                    // ticked.
                    if (checkbox_password.isChecked) {
                        SharedPreferenceManager.instance.saveWifiPassword(wifiName.toString(), wifiPassword.toString())
                    }
                    // This fragment is popped before the connecting fragment is pushed, so back
                    // navigation from there skips this screen.
                    popBackStack()
                    val fragment = AllWifiConnectingFragment()
                    val bundle = Bundle()
                    // The receiving fragment has to read these exact keys.
                    bundle.putString("wifiname", wifiName.toString())
                    bundle.putString("wifipassword", wifiPassword.toString())
                    bundle.putString("productType", productType)
                    fragment.arguments = bundle
                    (this.getActivity() as DeviceProductActivity).pushContentFragment(fragment)
                }
            }
            v === ab_select_wifi.getLeftArrow() -> {
                // Dismisses the popup before leaving, so it does not stay attached after the back
                // press.
                mPopupWindow.dismiss()
                (this.getActivity() as DeviceProductActivity).onBackPressed()
            }
            v === btn_select_wifi -> {
                if (!scanResults.isEmpty() && !popupShowing) {
                    // Drops the list below rl_input_wifi, shifted 1 dp to the left, with no
                    // vertical offset.
                    mPopupWindow.showAsDropDown(rl_input_wifi, -DensityUtil.dpToPx(context, 1F), DensityUtil.dpToPx(context, 0F))
                    popupShowing = true
                }
            }
        }
    }

    // Creates the 330 by 155 dp dropdown. It closes on touches outside it, and setWifiData later
    // fills its content view's list.
    private fun initPopupWindow() {
        mPopupWindow = PopupWindow(context)
        val vg = LayoutInflater.from(context).inflate(R.layout.popup_window_wifi, null)
        mPopupView = vg
        mPopupWindow.contentView = mPopupView
        mPopupWindow.width = DensityUtil.dpToPx(context, 330F)
        mPopupWindow.height = DensityUtil.dpToPx(context, 155F)
        mPopupWindow.setBackgroundDrawable(context!!.getResources().getDrawable(R.drawable.white_wifi_shape))
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.setOnDismissListener(PopupDismissListener)
    }

    // Empty listener set in initPopupWindow; it leaves popupShowing unchanged.
    private object PopupDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
        }
    }

    // Attached to checkbox_password in initView2; its callback does nothing, and the box is only
    // read in onClick.
    private class PasswordCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        }
    }

    // Stays empty unless onCreateView finds a productType argument.
    private var productType: String = ""
}

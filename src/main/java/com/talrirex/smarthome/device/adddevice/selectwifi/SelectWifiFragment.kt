/*
 * Lets the user pick or type a Wi-Fi network and its password before device pairing, then hands
 * both to a ConnectingFragment. Setup builds a dropdown popup first, then loads data: after a
 * location permission check it asks WifiPresenter for the filtered scan list and the connected
 * SSID. It fills the name field and any stored password, and binds the list to the popup's
 * RecyclerView. The loader, the dropdown button and the adapter's click handler share the
 * scanResults list and the popupShown flag. Pressing next checks the fields, may store the
 * password, and pushes the next screen with name, password and productType.
 */
package com.talrirex.smarthome.device.adddevice.selectwifi

import android.Manifest
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.adddevice.ConnectingFragment
import com.talrirex.smarthome.device.adddevice.selectwifi.adapter.WifiListAdapter

class SelectWifiFragment : BaseFragment(R.layout.fragment_select_wifi), View.OnClickListener {
    private val logTag = "SelectWifiFragment"
    /**
     * Built once in initPopupWindow; showWifiList and the back and dropdown branches of onClick
     * all assume it is already initialized.
     */
    private lateinit var popupWindow: PopupWindow
    private lateinit var wifiAdapter: WifiListAdapter
    /**
     * Marks the dropdown as open; the dropdown button sets it and only the list's item click
     * handler clears it.
     */
    private var popupShown: Boolean = false
    private var currentSsid: String? = null
    /**
     * Replaced with a new list each time the presenter is queried; the item click handler indexes
     * into this field by adapter position.
     */
    private var scanResults = mutableListOf<ScanResult>()
    private lateinit var popupView: View
    /**
     * Read from the fragment arguments in onCreateView and passed on unchanged to
     * ConnectingFragment.
     */
    private var productType = ""

    /**
     * Zero is passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private var permissionRequestCode = 0

    /**
     * Created in onCreateView; loadWifiList throws NullPointerException if it is still null.
     */
    private var presenter: WifiPresenter? = null


    override fun initView2() {
        requireView().findViewById<ImageView>(R.id.btn_select_wifi).visibility = View.GONE
        val actionBar = requireView().findViewById<CustomizedActionBar>(R.id.ab_select_wifi)
        actionBar.getLeftArrow()?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_select_wifi).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_next).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.checkbox_password)
            .setOnCheckedChangeListener(PasswordCheckListener())


        // Switches the password field between visible and masked input, then puts the cursor back
        // at the end of the text.
        requireView().findViewById<CheckBox>(R.id.checkbox)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                requireView().findViewById<EditText>(R.id.et_wifi_password).inputType =
                    if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.et_wifi_password).setSelection(
                    requireView().findViewById<EditText>(
                        R.id.et_wifi_password
                    ).text.length
                )
            }

        // The popup must exist before loading, because showWifiList writes into popupView, a
        // lateinit field.
        initPopupWindow()
        loadWifiList()

    }

    private fun loadWifiList() {

        // From API 23 location access is a runtime permission; only the coarse grant is checked,
        // and while it is missing the method returns early and is entered again from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ), permissionRequestCode
                )
                return
            }
        }

        scanResults.clear()
        // A null presenter throws here instead of leaving an empty list.
        scanResults = presenter?.getScanResultList() ?: throw NullPointerException()
        currentSsid = presenter?.getConnectedSsid()

        if (!currentSsid.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.et_wifi).text = currentSsid.toString()

            // A stored password for this SSID fills the field and ticks the remember box, so
            // pressing next stores it again.
            val password =
                SharedPreferenceManager.instance.getPasswordForSsid(currentSsid.toString())
            if (!password.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.et_wifi_password).setText(password)
                requireView().findViewById<CheckBox>(R.id.checkbox_password).isChecked = true
            }
        }
        // With no results the adapter is never bound, and the dropdown button stays inert because
        // it checks the same list.
        if (!scanResults.isNullOrEmpty()) {
            showWifiList(scanResults)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (arguments != null) {
            val bundle = arguments
            productType = bundle!!.getString("productType")
        }
        // The presenter is created before the base class builds the view.
        presenter = WifiPresenter(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun initData2() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private class PasswordCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only the first grant result, the coarse location entry, decides; for example coarse
            // granted with fine denied still reloads the list.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadWifiList()
            } else {
                // On denial the fields are refreshed from the presenter, but no view or adapter is
                // updated.
                scanResults = presenter?.getScanResultList() ?: throw NullPointerException()
                currentSsid = presenter?.getConnectedSsid()
            }
        }
    }

    private fun showWifiList(list: MutableList<ScanResult>) {
        LogUtil.debug(logTag, "setWifiData " + list.toString())

        // A new adapter is built on each call over the given list, which is the scanResults object
        // at call time.
        wifiAdapter = WifiListAdapter(list)
        wifiAdapter.setListener(object : WifiListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The click reads scanResults at the clicked position, not the adapter's own list,
                // and acts only while the popup is marked open.
                val wifi = scanResults[position]
                if (popupShown) {
                    popupWindow.dismiss()
                    requireView().findViewById<TextView>(R.id.et_wifi).text = wifi.SSID
                    popupShown = false
                }
            }
        })

        val layoutManager = LinearLayoutManager(context)
        popupView.findViewById<RecyclerView>(R.id.recycler_wifi).adapter = wifiAdapter
        popupView.findViewById<RecyclerView>(R.id.recycler_wifi).layoutManager = layoutManager
        popupView.findViewById<RecyclerView>(R.id.recycler_wifi).isNestedScrollingEnabled = false
        popupView.findViewById<RecyclerView>(R.id.recycler_wifi).setHasFixedSize(true)
        popupView.findViewById<RecyclerView>(R.id.recycler_wifi).isFocusable = false
    }

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<TextView>(R.id.btn_next)) {
            val wifiName = requireView().findViewById<TextView>(R.id.et_wifi)
            // Checks run in order: empty name, empty password, then a password shorter than 8
            // characters; a 7-character password shows the too-short toast and stops.
            if (TextUtils.isEmpty(wifiName.text)) {
                showToast(resources.getString(R.string.text_select_wifi))
                return
            } else {
                val wifiPassword = requireView().findViewById<EditText>(R.id.et_wifi_password)
                if (TextUtils.isEmpty(wifiPassword.text)) {
                    showToast(resources.getString(R.string.text_input_wifi_password))
                    return
                } else if (wifiPassword.text.length < 8) {
                    showToast(resources.getString(R.string.text_wifi_password_too_short))
                    return
                }
                val ssid = wifiName.text
                val password = wifiPassword.text
                // The password is stored per SSID only when the remember box is ticked; leaving it
                // unticked removes no earlier entry.
                if (requireView().findViewById<CheckBox>(R.id.checkbox_password).isChecked) {
                    SharedPreferenceManager.instance
                        .saveWifiPassword(ssid.toString(), password.toString())
                }

                val connectingFragment = ConnectingFragment()
                // These three keys are the arguments handed to ConnectingFragment.
                val bundle = Bundle()
                bundle.putString("wifiname", ssid.toString())
                bundle.putString("wifipassword", password.toString())
                bundle.putString("productType", productType)
                connectingFragment.arguments = bundle
                (activity as DeviceActivity).pushContentFragment(connectingFragment)

                return
            }
        } else if (v == requireView().findViewById<CustomizedActionBar>(R.id.ab_select_wifi).getLeftArrow()) {
            // PopupWindow.dismiss does nothing when the popup is not showing, so this is called
            // whether or not the dropdown is open.
            popupWindow.dismiss()
            (activity as DeviceActivity).onBackPressed()

            return
        } else if (v == requireView().findViewById<ImageView>(R.id.btn_select_wifi)) {
            // Opens the dropdown only when results exist and it is not already marked open,
            // anchored under the input row and shifted 1 dp to the left.
            if (!scanResults.isNullOrEmpty() && !popupShown) {
                popupWindow.showAsDropDown(
                    requireView().findViewById<RelativeLayout>(R.id.rl_input_wifi),
                    -DensityUtil.dpToPx(context, 1f), DensityUtil.dpToPx(
                        context, 0f
                    )
                )
                popupShown = true
            }
        }
    }

    private fun initPopupWindow() {
        popupWindow = PopupWindow(context)
        popupView =
            LayoutInflater.from(context).inflate(R.layout.popup_window_wifi, null)
        popupWindow.contentView = popupView
        // A fixed size of 330 by 155 dp, converted to pixels for the screen density.
        popupWindow.width = DensityUtil.dpToPx(context, 330f)
        popupWindow.height = DensityUtil.dpToPx(context, 155f)

        popupWindow.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.white_wifi_shape))
        // Touching outside dismisses the popup through DismissListener, which does nothing, so
        // popupShown stays set then.
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener(DismissListener)
    }

    private object DismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
        }
    }
}

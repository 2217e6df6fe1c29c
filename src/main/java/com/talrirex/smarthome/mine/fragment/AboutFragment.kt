/*
 * Shows the about screen: it fills the version line and the stored H5 version from preferences,
 * and makes the action bar's back arrow pop this fragment.
 */
package com.talrirex.smarthome.mine.fragment

import android.view.View
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.common.utils.AppUtils

class AboutFragment : BaseFragment(R.layout.fragment_about),  View.OnClickListener {


    override fun initView2() {
        val aboutAb =
            requireView().findViewById<CustomizedActionBar>(R.id.aboutAb)

        aboutAb.getLeftArrow()?.setOnClickListener(this)

        // The text is the version name after a "v", then a new line with the app id, server URL
        // and channel, each preceded by an underscore, e.g. "v1.2" above "_id_url_chan".
        requireView().findViewById<TextView>(R.id.tv_version).text =
            "v" + AppUtils.getVersionName(requireContext()) + "\n_${BaseApplication.appId}_${BaseApplication.serverUrl}_${BaseApplication.channel}"
        requireView().findViewById<TextView>(R.id.h5_version).text =
            SharedPreferenceManager.instance.h5Version.toString()

    }

    override fun initData2() {

    }


    override fun onClick(v: View?) {
        when(v) {
            // The clicked view is compared by identity with the arrow looked up again, so only
            // that arrow pops the back stack.
            requireView().findViewById<CustomizedActionBar>(R.id.aboutAb).getLeftArrow() -> {
                popBackStack()
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()

    }
}

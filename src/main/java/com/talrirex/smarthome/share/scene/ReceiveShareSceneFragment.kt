/*
 * Holds received-share entries for scenes; initData2 adds two fixed entries to shareItems, and
 * clicks are ignored.
 */
package com.talrirex.smarthome.share.scene

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.model.ReceiveShareModel

class ReceiveShareSceneFragment : BaseFragment(R.layout.fragment_receive_share){

    private val shareItems = ArrayList<ReceiveShareModel>()

    override fun initView2() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

    }

    override fun initData2() {
        // Each entry has the default user image, a fixed title, a boolean flag, the device share
        // type and statusIcon 3.
        var model = ReceiveShareModel(R.mipmap.img_default_user,"离家",true,ShareDeviceActivity.deviceShareType)
        model.statusIcon=3
        shareItems.add(model)
        var model1 = ReceiveShareModel(R.mipmap.img_default_user,"回家",false,ShareDeviceActivity.deviceShareType)
        model1.statusIcon=3
        shareItems.add(model1)
    }

    override fun onClick(p0: View?) {

    }

}

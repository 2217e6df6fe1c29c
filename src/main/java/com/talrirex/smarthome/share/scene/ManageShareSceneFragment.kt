/*
 * Shows one shared item's name and the friends it is shared with, plus a button that opens
 * AddShareSceneFragment to share more scenes. onCreate reads a ShareDeviceModel from the "data"
 * argument, which initView2 later parses to fill the header. Because onCreate runs before the view
 * exists, device is already set when initView2 reads it. The friends list is bound to
 * ShareFriendsAdapter, and its row clicks only show a toast.
 */
package com.talrirex.smarthome.share.scene

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.raltevio.elink.type.Device
import com.raltevio.elink.type.SharedStatus
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.home.decoration.SpaceItemDecoration
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.adapter.ShareFriendsAdapter
import com.talrirex.smarthome.share.model.ShareDeviceModel
import com.talrirex.smarthome.share.widget.SlideRecyclerView
import com.talrirex.smarthome.widget.VerticalButtonLayout

class ManageShareSceneFragment : BaseFragment(R.layout.fragment_manage_share_device) {
    private val TAG = "ManageShareSceneFragment"

    private val friends = ArrayList<SharedStatus>()
    /**
     * Taken from the arguments in onCreate; it stays null when the fragment has no arguments.
     */
    private var device: ShareDeviceModel? = null
    private var friendAdapter: ShareFriendsAdapter? = null
    /**
     * lateinit, so isInitialized can tell whether the divider has already been added.
     */
    private lateinit var mSpaceItemDecoration: SpaceItemDecoration

    override fun initView2() {
        val titleBar = requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_share_device)
        // The left arrow routes to onClick, which goes back.
        titleBar.getLeftArrow()?.setOnClickListener(this)
        titleBar.setTitle(R.string.title_manager_share_scene)

        val manageBtn = requireView().findViewById<VerticalButtonLayout>(R.id.manager_share_button)
        // The host must be a ShareDeviceActivity, or the cast throws.
        manageBtn.setOnBtnClickListener(object : VerticalButtonLayout.OnBtnClickListener {
            override fun onButtonClick() {
                val shareDeviceFragment = AddShareSceneFragment()
                (activity as ShareDeviceActivity).pushContentFragment(shareDeviceFragment)
            }

        })

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // The stored JSON is parsed into a Device. The header is set only when device, its JSON
        // and the parse result are all non-null; otherwise it keeps the layout's text.
        if (device?.device != null) {
            var deviceType = Device.fromJson(device?.device ?: "")
            deviceType?.let {
                val mShareName = requireView().findViewById<TextView>(R.id.tv_share_device_name)
                // The alias name is followed by a fixed text suffix.
                mShareName.text = it.aliasName + " 共享给好友："
            }
        }

        friendAdapter = ShareFriendsAdapter(context!!, friends)
        val mRecyclerList = requireView().findViewById<SlideRecyclerView>(R.id.recycler_share_friends)
        mRecyclerList.adapter = friendAdapter
        mRecyclerList.layoutManager = linearLayoutManager
        // The divider is added only once, even when the view is recreated
        if (!::mSpaceItemDecoration.isInitialized) {
            // The divider uses 16dp horizontal and 1dp vertical spacing, converted to pixels.
            var spaceX = DensityUtil.dpToPx(context, 16f)
            var spaceY = DensityUtil.dpToPx(context, 1f)
            mSpaceItemDecoration = SpaceItemDecoration(spaceX, spaceY, ContextCompat.getDrawable(context!!, R.drawable.drawable_devicestate_devider)!!)
            mRecyclerList.addItemDecoration(mSpaceItemDecoration)
        }

        friendAdapter?.setListener(object : ShareFriendsAdapter.ShareFriendClickListener {
            override fun onItemClick(view: View, position: Int) {
                // A row click only shows a toast that includes the row position.
                showToast("删除:" + position)
            }

        })
    }

    override fun initData2() {
    }

    override fun onClick(p0: View?) {
        val titleBar = requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_share_device)
        if (p0 == titleBar.getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var bundle = arguments
        if (bundle != null) {
            // If arguments exist, they must hold a ShareDeviceModel under "data"; the non-null
            // cast fails otherwise.
            device = bundle.getSerializable("data") as ShareDeviceModel
        }
        LogUtil.debug(TAG, "data=" + device)
    }

}

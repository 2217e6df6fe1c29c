/*
 * Lists the houses held by HouseManager in a vertical RecyclerView and lets the user open one for
 * editing or create a new one. initView2 reads the house list into mData, shows either the add
 * button or the action bar menu depending on whether the list is empty, and wires every click
 * handler. Both the menu and the add button go through the same ten-house limit, which leads to
 * either the name input dialog or a failure dialog. A successful bind selects the new house,
 * refreshes its rooms and offers to continue to room setup. Main-thread EventBus handlers reload
 * the houses or rebuild the view when an event reports status zero.
 */
package com.talrirex.smarthome.myhome.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.raltevio.elink.IdCallback
import com.raltevio.elink.type.House
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.event.DeviceEvent
import com.talrirex.smarthome.manager.event.ShareEvent
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.myhome.adapter.HouseAdapter
import com.talrirex.smarthome.widget.VerticalButtonLayout
import com.talrirex.smarthome.widget.dialog.AlertDialog
import com.talrirex.smarthome.widget.dialog.InputDialog
import com.talrirex.smarthome.widget.dialog.SingleButtonAlertDialog
import kotlinx.android.synthetic.main.fragment_my_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyHomeFragment : BaseFragment(R.layout.fragment_my_home) {
    private var adapter: HouseAdapter? = null
    private val TAG = "MyHomeFragment"
    /**
     * Assigned in initView2 and read by the click handlers, so those handlers assume initView2 has
     * already run. The adapter is given this same list, which keeps item positions aligned with
     * indexes into mData.
     */
    private lateinit var mData: List<House>

    /**
     * Enabled because onHouseEvent and onRoomEvent below are EventBus subscribers.
     */
    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun initView2() {
        ab_my_home.getLeftArrow()?.setOnClickListener(
            this
        )
        ab_my_home.getRightMenuView()?.visibility = View.VISIBLE
        ab_my_home.getRightMenuView()?.setOnClickListener(
            this
        )
        mData = HouseManager.instance.getHouses()
        if (mData.size <= 0) {
            btn_add_home.visibility =
                View.VISIBLE
            ab_my_home.getRightMenuView()?.visibility =
                View.GONE
        } else {
            btn_add_home.visibility =
                View.GONE
            ab_my_home.getRightMenuView()?.visibility =
                View.VISIBLE
        }
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // context!! throws if the fragment is not attached when the view is built.
        adapter = HouseAdapter(context!!, mData)
        recycler_my_home.adapter = adapter
        recycler_my_home.layoutManager =
            linearLayoutManager
        // The position indexes mData directly, which is only correct while the adapter holds that
        // same list.
        adapter?.setOnItemClickListener(object : HouseAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val house = mData[position]
                val editHomeFragment = EditHomeFragment()
                val bundle = Bundle()
                bundle.putString("data", house.houseId)
                // The house id is both stored as the selected house and passed to EditHomeFragment
                // under the "data" key.
                HouseManager.instance.setSelectedHouseIdValue(house.houseId)
                editHomeFragment.arguments = bundle
                (activity as MyHomeActivity).pushContentFragment(editHomeFragment)
            }

        })
        btn_add_home.setOnClickListener(this)
        btn_add_home.setOnBtnClickListener(
            object : VerticalButtonLayout.OnBtnClickListener {
                override fun onButtonClick() {
                    // With 9 houses the input dialog opens; with 10 or more the failure dialog is
                    // shown instead.
                    if (mData.size < 10) {
                        showInputHomeNameDialog()
                    } else {
                        showCreateFailDialog()
                    }
                }
            }
        )
    }

    override fun initData2() {
    }

    override fun onClick(view: View?) {
        when (view) {
            ab_my_home.getLeftArrow() -> {
                (activity as BaseActivity).onBackPressed()
            }
            ab_my_home.getRightMenuView(), btn_add_home -> {
                // This is the same limit as the add button callback, applied here to the menu and
                // add-button clicks routed to this listener.
                if (mData.size < 10) {
                    showInputHomeNameDialog()
                } else {
                    showCreateFailDialog()
                }
            }
        }
    }

    private fun showInputHomeNameDialog() {
        val dialog = InputDialog()
        val bundle = Bundle()
        bundle.putString("title", resources.getString(R.string.text_input_new_home_name))
        bundle.putString("hint", resources.getString(R.string.text_input_new_home_name1))
        bundle.putString("leftButton", resources.getString(R.string.text_cancel))
        bundle.putString("rightButton", resources.getString(R.string.text_add))
        bundle.putInt("inputCount", 5)
        dialog.arguments = bundle
        dialog.show(fragmentManager, "input")
        dialog.setOnInputConfirmListener(object : InputDialog.OnInputConfirmListener {
            override fun onInputConfirm(s: String?) {
                val house = House()
                // A null input skips binding and falls through to dismiss. An empty or duplicate
                // name returns from onInputConfirm through the inline let, which skips
                // dialog.dismiss() and leaves the dialog open for another try.
                s?.let {
                    house.houseName = s
                    if (TextUtils.isEmpty(house.houseName)) {
                        showToast("请输入家庭名称")
                        return
                    } else {
                        if (HouseManager.instance.hasHouseName(house.houseName)) {
                            showToast("该家庭已存在")
                            return
                        }
                    }
                    HouseManager.instance.bindHouse(
                        house,
                        object : IdCallback {
                            override fun onError(code: Int) {
                                LogUtil.debug(TAG, "=======add house error: $code======")
                                // The error callback is moved onto the UI thread for the toast. If
                                // the fragment has no activity, the toast is not shown.
                                activity?.runOnUiThread(Runnable {
                                    showToast("添加家庭失败")
                                })
                            }

                            override fun onSuccess(data: String) {
                                LogUtil.debug(TAG, "=======add house success======$data")
                                // The id returned by the bind becomes the selected house. Its
                                // rooms are refreshed before the success dialog offers room setup.
                                HouseManager.instance.setSelectedHouseIdValue(data)
                                RoomManager.instance.refreshRooms(data)
                                showCreateSuccessDialog()
                            }
                        })
                }
                dialog.dismiss()
            }
        })
    }

    private fun showCreateSuccessDialog() {
        val dialog = AlertDialog()
        val bundle = Bundle()
        bundle.putString("title", resources.getString(R.string.text_create_success))
        bundle.putString("subtitle", resources.getString(R.string.text_create_success_subtitle))
        bundle.putString("leftButton", resources.getString(R.string.text_no))
        bundle.putString("rightButton", resources.getString(R.string.text_goto_setting))
        dialog.arguments = bundle
        dialog.show(fragmentManager, "alert")
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            // Choosing the right button closes the dialog and moves on to adding rooms for the
            // house just created.
            override fun onRightClick() {
                dialog.dismiss()
                (activity as MyHomeActivity).pushContentFragment(AddRoomForHomeFragment())
            }

            override fun onLeftClick() {
                dialog.dismiss()
            }

        })
    }

    private fun showCreateFailDialog() {
        val dialog = SingleButtonAlertDialog()
        val bundle = Bundle()
        bundle.putString("title", resources.getString(R.string.text_create_fail))
        bundle.putString("button", resources.getString(R.string.text_ok))
        dialog.arguments = bundle
        dialog.show(fragmentManager, "alert")
        dialog.setListener(DismissClickListener(dialog))
    }

    /**
     * The only action is closing the dialog it was built with.
     */
    private class DismissClickListener(private val dialog: SingleButtonAlertDialog) :
        SingleButtonAlertDialog.ButtonListener {
        override fun onConfirm() {
            dialog.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHouseEvent(event: DeviceEvent) {
        // Type 4 with status 0 re-runs initView2, which re-reads the house list and rebuilds the
        // adapter, visibility and listeners. Any other type with status 0 only asks HouseManager
        // to reload, and a nonzero status is ignored.
        if (event.type == 4
            && event.status == 0
        ) {
            initView2()
        } else if (event.status == 0) {
            HouseManager.instance.loadHouses()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(event: ShareEvent) {
        LogUtil.debug(TAG, "onRoomEvent()")
        // Only a zero error code triggers a house reload. Other codes are logged by the line above
        // and otherwise ignored.
        if (event.errorCode == 0) {
            HouseManager.instance.loadHouses()
        }
    }

}

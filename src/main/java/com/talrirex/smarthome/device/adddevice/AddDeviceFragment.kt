/*
 * Shows the product groups held by DeviceManager in a three-column grid and refills that grid when
 * a matching SceneDetailEvent arrives on the main thread. Tapping an item runs a blocking
 * authorization on a coroutine. On success it pushes AddNewDeviceFragment with the tapped index;
 * on failure it opens MyHomeActivity. A separate scan path starts CustomCaptureActivity for a
 * result once a permission request is granted, and shows the returned text in a toast.
 */
package com.talrirex.smarthome.device.adddevice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.raltevio.elink.type.Product
import com.talrirex.jdsdk.auth.AuthHelper
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.adapter.DeviceAdapter
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.event.SceneDetailEvent
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.scancode.CustomCaptureActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddDeviceFragment : BaseFragment(R.layout.fragment_add_device), View.OnClickListener{
    private val TAG = "AddDeviceFragment"
    /**
     * Filled in place by initData2, never reassigned, so the adapter created from it in initView2
     * can be refreshed with notifyDataSetChanged.
     */
    private val deviceList: MutableList<Product> = mutableListOf()
    private var adapter: DeviceAdapter? = null
    /**
     * Matched in onActivityResult to tell the scanner's result apart from any other request.
     */
    private val scanRequestCode = 0x01


    override fun isEventBusEnabled(): Boolean {
        return true
    }
    /**
     * The position is an index into DeviceManager's group list; AddNewDeviceFragment reads it back
     * under the same "position" key in onCreate.
     */
    fun checkAuthorize(position: Int) {
        try {
            // authorizeBlocking runs off the main thread, so both outcomes post their UI work back
            // with runOnUiThread.
            GlobalScope.launch {
                if (AuthHelper.authorizeBlocking()) {
                    val newDeviceFragment = AddNewDeviceFragment()
                    val bundle = Bundle()
                    bundle.putInt("position", position)
                    newDeviceFragment.arguments = bundle
                    // If the fragment has lost its activity, or the host is not a DeviceActivity,
                    // nothing is pushed.
                    activity?.runOnUiThread {
                        (activity as? DeviceActivity)?.pushContentFragment(newDeviceFragment)
                    }
                } else {
                    activity?.runOnUiThread {
                        val intent = Intent(context, MyHomeActivity::class.java)
                        intent.putExtra("type", 4)
                        context?.startActivity(intent)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initView2() {
        view!!.findViewById<CustomizedActionBar>(R.id.ab_add_device).getLeftArrow()?.setOnClickListener(this)
        // Removes the bar's right menu view; only the left arrow gets this fragment as its click
        // listener.
        view!!.findViewById<CustomizedActionBar>(R.id.ab_add_device).removeView(view!!.findViewById<CustomizedActionBar>(R.id.ab_add_device).getRightMenu())
        val manager = GridLayoutManager(context, 3)
        val recyclerview = view!!.findViewById<RecyclerView>(R.id.recyclerview_add_device);
        recyclerview.layoutManager = manager
        // Needs the fragment to be attached, because context is force-unwrapped.
        adapter = DeviceAdapter(context!!, deviceList)
        recyclerview.adapter = adapter
        adapter?.setListener(object : DeviceAdapter.DeviceClickListener {
            override fun onItemClick(view: View, position: Int) {
                //需要授权登录之后才可以进行添加新设备
                checkAuthorize(position)
            }

        })


        // 如果拿不到产品信息列表去申请一下
        if (DeviceManager.instance.getDeviceGroups().size == 0) {
            // Called only when the cached group list is empty; until it is filled, initData2 shows
            // an empty grid.
            DeviceManager.instance.loadDeviceGroups()
        }
    }

    /**
     * Clearing before addAll makes repeated refreshes replace the list rather than append to it.
     * For example, six groups refreshed twice still show six items.
     */
    override fun initData2() {
        deviceList.clear();
        deviceList.addAll(DeviceManager.instance.getDeviceGroups())
        adapter?.notifyDataSetChanged()

    }
    override fun onClick(v: View?) {
        // Compares view identity with the action bar's arrow, so clicks from any other view are
        // ignored.
        if (v == view!!.findViewById<CustomizedActionBar>(R.id.ab_add_device).getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        }
    }

    //扫描
    private val REQUEST_PERMISSION_CODE = 0
    private val KEY_TITLE = "key_title"
    private val KEY_CODE = "key_code"
    private val KEY_CONTINUOUS_SCAN = "key_continuous_scan"
    /**
     * Asks for a single scan, since continuous scan is false, and passes custom enter and exit
     * animations through the options bundle. In this class it is started only from
     * onRequestPermissionsResult.
     */
    private fun startScan() {
        val compat = ActivityOptionsCompat.makeCustomAnimation(
            context!!,
            R.anim.`in`,
            R.anim.out
        )
        val intent = Intent(activity, CustomCaptureActivity::class.java)
        intent.putExtra(KEY_TITLE, "你好")
        intent.putExtra(KEY_CONTINUOUS_SCAN, false)
        startActivityForResult(intent, scanRequestCode, compat.toBundle())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the result is not OK, no toast is shown and only super is called.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                scanRequestCode ->{
                    // The scanned text comes back under the "SCAN_RESULT" extra.
                    val result = data?.getStringExtra("SCAN_RESULT")
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show()

                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // 0 is PackageManager.PERMISSION_GRANTED. Only the first result is checked, and an
            // empty array, as from a cancelled request, starts nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                startScan()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //刷新设备列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceEvent(event: SceneDetailEvent) {
        // Only type 5 triggers a refresh; other event types are ignored.
        when(event.type) {
            5 -> {
                // An errorCode other than 1000 leaves the current list unchanged.
                if (event.errorCode != 1000) {
                    return
                }
                initData2()
            }
        }
    }

}

/*
 * Polls for nearby devices and shows them in a two-column grid. A SearchThread runs for about five
 * seconds and posts msgSearch to the handler each pass. handleMessage then reads the device list
 * from TvConnectionManager, hands a non-empty list to updateDevices and posts msgFound, or posts
 * msgNotFound; those messages switch the indicator, grid and retry button. stopSearch runs before
 * each new thread starts, so one thread and its queued messages are live at a time. Tapping a
 * device stores it and the list in DeviceManager and opens MainControlActivity.
 */
package com.talrirex.smarthome.remotecontrol.acitivity.nearby.fragment

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import com.pritelor.source.aidl.DeviceInfo
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.nearby.adapter.DeviceAdapter
import com.talrirex.smarthome.remotecontrol.R
import com.talrirex.smarthome.remotecontrol.acitivity.nearby.NearbyActivity
import com.talrirex.smarthome.remotecontrol.device.DeviceManager
import com.talrirex.smarthome.remotecontrol.main.maincontrol.MainControlActivity
import com.talrirex.smarthome.remotecontrol.tv.TvConnectionManager
import kotlinx.android.synthetic.main.fragment_nearby.*

/**
 * Searches for nearby devices and lists them.
 */
class ShowNearbyFragment : BaseFragment(R.layout.fragment_nearby), Handler.Callback {

    // The running search thread; restartSearch replaces it and stopSearch sets it to null.
    private var searchThread: SearchThread? = null
    private var deviceAdapter: DeviceAdapter? = null

    private val tag = "ShowNearbyFragment"
    private val msgSearch = 5001
    private val msgFound = 5002
    private val msgNotFound = 5003

    // Backing list given to the adapter; it is cleared and refilled in place, so the click
    // listener's position lookup reads the latest results.
    private val devices = ArrayList<DeviceInfo>()
    private val handler = Handler(this)

    // Replaces the contents of devices with devices1, and null leaves the list empty. The first
    // call builds the adapter and its click listener and attaches it to the grid; later calls only
    // pass the list over and redraw.
    private fun updateDevices(devices1: List<DeviceInfo>?) {
        devices.clear()
        if (devices1 != null) {
            devices.addAll(devices1)
        }
        if (deviceAdapter == null) {
            // Stays null when the fragment has no context, so a later call tries again to build
            // the adapter.
            deviceAdapter = context?.let { DeviceAdapter(devices, it) }

            deviceAdapter?.setListener(object : DeviceAdapter.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    DeviceManager.getInstance().selectedDevice = devices[position]
                    DeviceManager.getInstance().devices = devices

                    val intent = Intent()
                    intent.setClass(context, MainControlActivity::class.java)
                    startActivity(intent)
                }
            })
            recyclerview_nearby.adapter = deviceAdapter
        } else {
            deviceAdapter?.setDevices(devices)
            deviceAdapter?.notifyDataSetChanged()
        }
    }

    private fun resetSearch() {
        restartSearch()
    }

    // Puts the UI in its searching look, with the grid and retry button hidden and the search text
    // and icon shown, then starts a fresh search.
    private fun showSearchingState() {
        search_retry_button.visibility = View.GONE
        recyclerview_nearby.visibility = View.GONE
        search_indicator_tv.visibility = View.VISIBLE
        search_indicator_tv.setText(R.string.nearby_search)
        search_indicator_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nearby_search, 0, 0)

        resetSearch()
    }

    private fun restartSearch() {
        // Cancels any running thread and drops its queued messages first, so a second thread does
        // not post msgSearch alongside the old one.
        stopSearch()

        searchThread = SearchThread()
        searchThread?.start()
    }

    private fun stopSearch() {
        // cancel only sets a flag, which the loop checks between passes, so the thread ends at its
        // next check.
        searchThread?.cancel()
        searchThread = null

        handler.removeMessages(msgFound)
        handler.removeMessages(msgNotFound)
        handler.removeMessages(msgSearch)
    }

    override fun initView2() {
        val leftArrow = ab_nearby.getLeftArrow()
        leftArrow?.setOnClickListener(this)

        search_retry_button.setOnClickListener(this)

        val layoutManager = GridLayoutManager(context, 2)
        recyclerview_nearby.layoutManager = layoutManager
    }

    // The cast requires the host to be a NearbyActivity. After registering, each resume of the
    // activity reruns showSearchingState; the first search starts here.
    override fun initData2() {
        (activity as NearbyActivity).setResumeListener(object : NearbyActivity.ResumeListener {
            override fun onResumed() {
                showSearchingState()
            }
        })
        resetSearch()
    }

    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            msgSearch -> {
                try {
                    val mgr = TvConnectionManager.getInstance(context)
                    val mpListDevice = mgr.remoteDeviceManager.LeGetDeviceList(-1)

                    // Only a non-empty list refreshes the grid. A null or empty result leaves the
                    // earlier devices in place and reports not found.
                    if (mpListDevice != null && !mpListDevice.isEmpty()) {
                        updateDevices(mpListDevice)

                        handler.sendEmptyMessageAtTime(msgFound, 2000)
                    } else {
                        handler.sendEmptyMessageAtTime(msgNotFound, 1000)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            msgNotFound -> {
                Log.v("janedoe", "--- MSG_NOFOUND_DEVICES ---")
                // The views are reached with ?., so a message that arrives once they are gone
                // changes nothing.
                search_retry_button?.visibility=View.VISIBLE
                search_indicator_tv?.visibility=View.VISIBLE
                search_indicator_tv?.setText(R.string.nearby_search_fail)
                search_indicator_tv?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nearby_search_fail, 0, 0)

            }
            msgFound -> {
                Log.v("janedoe", "--- MSG_FOUND_DEVICES ---")
                search_indicator_tv?.visibility=View.GONE
                recyclerview_nearby?.visibility=View.VISIBLE
                search_retry_button?.visibility=View.VISIBLE
            }
        }
        // Every message is marked as handled, including unknown what codes.
        return true
    }

    override fun onClick(v: View?) {
        if (v == ab_nearby.getLeftArrow()) {
            // Polling stops before leaving so no more search messages run.
            stopSearch()
            (activity as BaseActivity).onBackPressed()
        } else if (v == search_retry_button) {
            showSearchingState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Requests a device list refresh once per interval until cancelled or timed out.
     */
    private inner class SearchThread : Thread() {
        private var stopped: Boolean = false
        private val intervalMillis = 1000L
        /**
         * With a one-second interval the loop makes five passes, posting at about 1, 2, 3, 4 and 5
         * seconds. The check at 5000 ms ends it, because 5000 is not below timeoutMillis.
         */
        private val timeoutMillis = 5000L

        fun cancel() {
            stopped = true
        }

        override fun run() {
            super.run()
            val startTime = System.currentTimeMillis()

            while (!stopped && System.currentTimeMillis() - startTime < timeoutMillis) {
                try {
                    Thread.sleep(intervalMillis)
                } catch (e: InterruptedException) {
                    // An interrupt is only logged, and the pass still goes on to post.
                    e.printStackTrace()
                }
                // Each pass posts msgSearch one more interval ahead, so a poll runs about two
                // seconds after its pass began.
                handler.sendEmptyMessageDelayed(msgSearch,intervalMillis)
            }
        }
    }
}

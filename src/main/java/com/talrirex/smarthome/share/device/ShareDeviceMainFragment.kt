/*
 * Shows a two-page pager, with the share page at index 0 and the receive page at index 1, under a
 * header that holds two tab indicators, a back button and a right-hand menu button. initView2
 * wires the clicks and builds the pager, and it attaches shareStateListener to the share page.
 * Page changes, whether from a swipe or a tab click, go through onPageSelected, which sets which
 * indicator has focus and whether the menu shows. The share page can also show or hide the menu
 * through the listener. onClick switches pages, closes the host activity or opens the add-share
 * page.
 */
package com.talrirex.smarthome.share.device

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import com.talrirex.smarthome.MainFragmentPagerAdapter
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.widget.MyViewPager
import com.talrirex.smarthome.widget.TextIndicator

class ShareDeviceMainFragment : BaseFragment(R.layout.layout_share_device_main) {
    private val TAG = "ShareDeviceMainFragment"

    /**
     * The listener is handed to ShareDeviceFragment in initView2. View changes run on the UI
     * thread through the activity, and if the fragment has no activity the update is dropped.
     */
    private val shareStateListener = object : ShareDeviceFragment.ShareStateListener {
        override fun onStateChanged(isShow: Boolean) {
            LogUtil.debug(TAG, "isShow:$isShow")
            activity?.runOnUiThread {
                if (isShow) {
                    // The menu becomes VISIBLE only when isShow is true and the menu is attached
                    // to a window. Both other cases use INVISIBLE, which keeps its space, unlike
                    // the GONE used for page 1.
                    if (requireView().findViewById<FrameLayout>(R.id.iv_right_menu)
                            .isAttachedToWindow) {
                        requireView().findViewById<FrameLayout>(R.id.iv_right_menu)
                            .visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.iv_right_menu)
                            .visibility = View.INVISIBLE
                    }
                } else {
                    requireView().findViewById<FrameLayout>(R.id.iv_right_menu)
                        .visibility = View.INVISIBLE
                }
            }
        }


    }

    /**
     * This does nothing when the view or the pager is missing, because of the safe calls.
     */
    fun setScanScrollEnabled(enable: Boolean) {
        view?.findViewById<MyViewPager>(R.id.viewpager)?.setIsScanScroll(enable)
    }


    override fun isEventBusEnabled(): Boolean = true


    override fun initView2() {
        requireView().findViewById<TextIndicator>(R.id.ti_share).setOnClickListener(this)
        requireView().findViewById<TextIndicator>(R.id.ti_receive).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.backStackFy).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.iv_right_menu).setOnClickListener(this)
        // The click listeners are set before this check, so without an activity the header still
        // responds but the pager gets no adapter.
        activity ?: return
        val adapter = MainFragmentPagerAdapter(childFragmentManager)
        // The array order fixes the page indices, with share at 0 and receive at 1. onPageSelected
        // and onClick rely on these numbers.
        adapter.setFragments(arrayOf<BaseFragment>(ShareDeviceFragment().apply {
            setListener(shareStateListener)
        }, ReceiveShareFragment()))
        requireView().findViewById<MyViewPager>(R.id.viewpager).setAdapter(adapter)
        // With only two pages, a limit of 2 keeps both pages alive whichever one is shown.
        requireView().findViewById<MyViewPager>(R.id.viewpager).offscreenPageLimit = 2
        requireView().findViewById<MyViewPager>(R.id.viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Page 0 always sets the menu to VISIBLE, even if the share page last asked to
                // hide it. Any other page hides it with GONE.
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        requireView().findViewById<TextIndicator>(R.id.ti_share)
                            .setRequestFocus(true)
                        requireView().findViewById<FrameLayout>(R.id.iv_right_menu)
                            .visibility = View.VISIBLE

                        requireView().findViewById<TextIndicator>(R.id.ti_receive)
                            .setRequestFocus(false)
                    } else {
                        requireView().findViewById<TextIndicator>(R.id.ti_receive)
                            .setRequestFocus(true)
                        requireView().findViewById<FrameLayout>(R.id.iv_right_menu)
                            .visibility = View.GONE

                        requireView().findViewById<TextIndicator>(R.id.ti_share)
                            .setRequestFocus(false)
                    }
                }
            })
        // This sets the indicator state to match the pager's starting page 0.
        requireView().findViewById<TextIndicator>(R.id.ti_share).setRequestFocus(true)
    }

    override fun initData2() {

    }

    /**
     * Views are matched by comparing them with the ones found by id. A tab click sets focus
     * itself, and setCurrentItem then leads to onPageSelected setting it again and updating the
     * menu.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<FrameLayout>(R.id.backStackFy)) {
            // The host must be ShareDeviceActivity, or this cast throws.
            val activity = activity as ShareDeviceActivity
            activity.finish()
        }else if (v == requireView().findViewById<TextIndicator>(R.id.ti_share)) {
            //共享设备
            LogUtil.debug(TAG, "ti_share点击")
            requireView().findViewById<TextIndicator>(R.id.ti_share).setRequestFocus(true)
            requireView().findViewById<TextIndicator>(R.id.ti_receive).setRequestFocus(false)
            requireView().findViewById<MyViewPager>(R.id.viewpager)
                ?.setCurrentItem(0, true)
        } else if (v == requireView().findViewById<TextIndicator>(R.id.ti_receive)) {
            //接收共享
            LogUtil.debug(TAG, "ti_receive点击")
            requireView().findViewById<TextIndicator>(R.id.ti_share).setRequestFocus(false)
            requireView().findViewById<TextIndicator>(R.id.ti_receive).setRequestFocus(true)
            requireView().findViewById<MyViewPager>(R.id.viewpager)?.setCurrentItem(1, true)
        } else if (v == requireView().findViewById<FrameLayout>(R.id.iv_right_menu)) {
            val activity = activity as ShareDeviceActivity
            // The add-share page is pushed through the host activity's content stack.
            activity.pushContentFragment(AddShareFragment())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}

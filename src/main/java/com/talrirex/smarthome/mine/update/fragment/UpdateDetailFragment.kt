/*
 * Shows one device's update details from a serialized UpdateDeviceModel and, when the update
 * button is tapped, opens an UpdateDialog whose progress a five-second animator moves from 0 to
 * 100 before dismissing it. onCreate must read the argument before initView2 binds the views, and
 * the animator kept in mAnimator is cancelled when the view is destroyed. The back arrow returns
 * through the activity.
 */
package com.talrirex.smarthome.mine.update.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.mine.update.dialog.UpdateDialog
import com.talrirex.smarthome.mine.update.model.UpdateDeviceModel

class UpdateDetailFragment : BaseFragment(R.layout.fragment_update_detail) {
    /**
     * Assigned only in onClick just before the animation starts, so the animator callbacks that
     * read it never see it uninitialised.
     */
    private lateinit var mUpdateDialog: UpdateDialog
    private lateinit var mData:UpdateDeviceModel
    private var mAnimator: ValueAnimator? = null
     override  fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         // Requires a "data" argument, as UpdateFragment supplies; without one, casting null to
         // the non-null type throws.
         mData = arguments?.getSerializable("data") as UpdateDeviceModel
     }
    override fun initView2() {
        //设置设备图标和名称
        val imgDevice:ImageView=requireView().findViewById(R.id.img_device)
        imgDevice.setImageResource(mData.mDeviceIcon)
        val tvDeviceName:TextView=requireView().findViewById(R.id.tv_device_name)
        tvDeviceName.text=mData.mDeviceName
        //当前版本
        val tvCurrentVersion:TextView=requireView().findViewById(R.id.tv_current_version)
        tvCurrentVersion.text=mData.mCurrentVersion
        //最新版本
        val tvLastedVersion:TextView=requireView().findViewById(R.id.tv_lasted_version)
        tvLastedVersion.text=mData.mLastVersion
        //更新内容
        val tvUpdateContent:TextView=requireView().findViewById(R.id.tv_update_content)
        // Each content entry becomes one line, e.g. three entries give three lines.
        tvUpdateContent.text=mData.mDeviceUpdateContent.joinToString("\n")
        //确认升级
        val btnUpdate:TextView=requireView().findViewById(R.id.btn_update)
        btnUpdate.setOnClickListener(this)
        //点击返回
        val customizedActionBar:CustomizedActionBar=requireView().findViewById(R.id.update_ab1)
        customizedActionBar.getLeftArrow()?.setOnClickListener(this)
    }

    private fun startProgressAnimation() {
        // 启动 ValueAnimator 来模拟进度更新
        val animator = ValueAnimator.ofInt(0, 100)  // 从 0 到 100 为进度值
        animator.duration = 5000  // 动画时长 5000 毫秒（5 秒）

        animator.addUpdateListener { animation ->
            mUpdateDialog.setProgress(animation.animatedValue as Int)
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            // Runs on normal completion and also after cancel, since ValueAnimator reports end
            // after cancel, so the cancel in onDestroyView closes the dialog too.
            override fun onAnimationEnd(animation: Animator?) {
                mUpdateDialog.dismissAllowingStateLoss()
            }
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })

        mAnimator = animator
        animator.start()
    }
    override fun initData2() {
    }

    override fun onClick(v: View?) {
        // Branches by comparing the clicked view with freshly looked-up views, so each listener
        // set in initView2 must be on the same view it is matched against here.
        when(v){
            requireView().findViewById<TextView>(R.id.btn_update)->{
                mUpdateDialog=UpdateDialog()
                mUpdateDialog.show(activity?.supportFragmentManager, "updateDialog")
                startProgressAnimation()
            }
            requireView().findViewById<CustomizedActionBar>(R.id.update_ab1).getLeftArrow()->{
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        mAnimator?.cancel()
        mAnimator = null
        super.onDestroyView()
    }
}

/*
 * Shows a result screen whose message, icon and action bar title all come from resource ids passed
 * as Int arguments, and reveals a retry button only when the message is the update-error string.
 * onCreate reads the arguments before initView2 applies them, and any value left null is skipped.
 */
package com.talrirex.smarthome.mine.update.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar

class UpdateStateFragment : BaseFragment(R.layout.fragment_update_state) {
    private var type: Int?  = null
    private var icon: Int? = null
    private var title: Int? = null

    /**
     * Resource ids for the message, icon and title; of these only updateErrorTips is read here, as
     * the value that turns on retry.
     */
    companion object{
        //提示状态
        private var noUpdateTips:Int= R.string.no_update_tips
        private var updateFinishTips:Int= R.string.update_finish
        private var updateErrorTips:Int= R.string.update_error
        //图片状态
        private var noUpdateIcon:Int= R.mipmap.img_no_update
        private var updateSuccessIcon:Int= R.mipmap.img_update_success
        private var updateErrorIcon:Int= R.mipmap.img_update_error
        //页面状态
        private var updateTitle:Int= R.string.title_update
    }
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle these stay null; with a bundle lacking the key, getInt yields
        // 0.
        type=arguments?.getInt("type")
        icon=arguments?.getInt("icon")
        title=arguments?.getInt("title")
    }
    override fun initView2() {
        type?.let {
            // The message id doubles as the state: e.g. type equal to R.string.update_error shows
            // btn_retry, while any other id hides it yet keeps its space, since INVISIBLE is used
            // rather than GONE.
            if(it== updateErrorTips){
                requireView().findViewById<TextView>(R.id.btn_retry).visibility=View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.btn_retry).visibility=View.INVISIBLE
            }
            val tvWarnning:TextView=requireView().findViewById(R.id.tv_warnning)
            tvWarnning.setText(it)
        }
        icon?.let {
            // Glide loads the drawable resource id into img_icon; context!! requires the fragment
            // to be attached.
            Glide.with(context!!).load(it).into(requireView().findViewById<ImageView>(R.id.img_icon))
        }
        title?.let {
            requireView().findViewById<CustomizedActionBar>(R.id.update_ab).setTitle(it)
        }
        val customizedActionBar:CustomizedActionBar=requireView().findViewById(R.id.update_ab)
        customizedActionBar.getLeftArrow()?.setOnClickListener(this)

    }

    override fun initData2() {

    }

    override fun onClick(v: View?) {
        when(v){
            requireView().findViewById<CustomizedActionBar>(R.id.update_ab).getLeftArrow()->{
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

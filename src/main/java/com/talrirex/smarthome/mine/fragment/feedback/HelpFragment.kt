/*
 * Help screen that turns taps on the action bar and three problem-category rows into navigation
 * inside the host activity. Click listeners are registered in initView2, and onClick sorts the
 * tapped view by reference against those same views. Each category resolves its string resource
 * and passes it to openProblemList, which pushes a ProblemQaFragment carrying that text as its
 * "title" argument. The host is cast to MyHomeActivity for every navigation step.
 */
package com.talrirex.smarthome.mine.fragment.feedback

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.myhome.MyHomeActivity
import kotlinx.android.synthetic.main.fragment_help_feedback.*

/**
 * 帮助界面
 */
class HelpFragment : BaseFragment(R.layout.fragment_help_feedback), View.OnClickListener {

    /**
     * 跳转到帮助问题列表,传递问题列表界面的标题
     */
    fun openProblemList(title: String) {
        val problemQaFragment = ProblemQaFragment()
        val bundle = Bundle()
        bundle.putString("title", title) //传递问题列表界面的标题
        problemQaFragment.arguments = bundle
        (activity as MyHomeActivity).pushContentFragment(problemQaFragment)
    }

    override fun initView2() {
        ab_help.getLeftArrow()?.setOnClickListener(this)

        // The right menu is cast to TextView so its label can be set to the customer-service
        // string, then shown and routed to onClick like the other views.
        val rightBtn = ab_help.getRightMenu() as TextView
        rightBtn.text = context!!.getString(R.string.custom_service)
        ab_help.getRightMenu()?.visibility = View.VISIBLE
        ab_help.getRightMenu()?.setOnClickListener(
            this
        )
        device_net_pro.setOnClickListener(this)

        device_use_pro.setOnClickListener(this)

        account_use_pro.setOnClickListener(this)
    }

    override fun initData2() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Views are matched by identity, so the action-bar getters must return the same instances that
    // got listeners in initView2; a view matching no branch is ignored.
    override fun onClick(view: View?) {
        when (view) {
            // The back arrow uses the activity's own back handling rather than removing this
            // fragment directly.
            ab_help.getLeftArrow() -> {
                (activity as MyHomeActivity).onBackPressed()
            }
            ab_help.getRightMenu() -> {
                (activity as MyHomeActivity).pushContentFragment(CustomServiceFragment())
            }
            device_net_pro -> {
                openProblemList(context!!.getString(R.string.device_net_pro))
            }
            device_use_pro -> {
                openProblemList(context!!.getString(R.string.device_use_pro))
            }
            account_use_pro -> {
                openProblemList(context!!.getString(R.string.account_use_pro))
            }
        }
    }
}

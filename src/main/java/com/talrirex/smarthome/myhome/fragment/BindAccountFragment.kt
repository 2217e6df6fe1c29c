/*
 * Shows whether a third-party account is bound to this app, and offers a row that opens the
 * binding detail screen. initData2 fetches the account's user info, and onResume runs a blocking
 * authorization check. Both run on GlobalScope coroutines, then post their UI updates with
 * runOnUiThread. Each checks isAdded after its call returns, because the coroutine is not
 * cancelled with the fragment. onHiddenChanged reruns both refreshes each time visibility changes.
 */
package com.talrirex.smarthome.myhome.fragment

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.raltevio.elink.type.JdAccountInfo
import com.raltevio.elink.type.JdAccountResult
import com.talrirex.jdsdk.auth.AuthHelper
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.myhome.MyHomeActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BindAccountFragment : BaseFragment(R.layout.fragment_bind_account), View.OnClickListener {

    private val tag = "BindAccountFragment"

    override fun initView2() {
        requireView().findViewById<CustomizedActionBar>(R.id.ab_bind_account).getLeftArrow()?.setOnClickListener(
            this
        )
        requireView().findViewById<LinearLayout>(R.id.rl_bind).setOnClickListener(this)
    }

    override fun initData2() {

        //初始化京东数据

        LogUtil.debug(tag, "initData")
        // GlobalScope.launch runs on Dispatchers.Default, so the auth call here does not block the
        // main thread.
        GlobalScope.launch {
            val result: JdAccountResult<JdAccountInfo?> = AuthHelper.getUserInfo()
            if (!isAdded) {
                return@launch
            }

            LogUtil.debug(tag, "getJdAccountInfo")
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    try {
                        // If no account data is returned, the name text keeps its current value.
                        val jdAccountInfo: JdAccountInfo = result.data ?: return
                        LogUtil.debug(tag, "jdAccountInfo not null")
                        requireView().findViewById<TextView>(R.id.tv_third_user_name).text =
                            jdAccountInfo.userNick
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }


    }

    override fun onClick(v: View?) {

        if (v == requireView().findViewById<CustomizedActionBar>(R.id.ab_bind_account).getLeftArrow()) {
            (activity as MyHomeActivity).onBackPressed()
        } else if (v == requireView().findViewById<LinearLayout>(R.id.rl_bind)) {
            (activity as MyHomeActivity).pushContentFragment(BindAccountDetailFragment())
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Calling onResume directly repeats the authorization check whenever the fragment is
        // hidden or shown, not only on a real resume.
        onResume()
        initData2()
    }

    override fun onResume() {
        super.onResume()
        //检查京东账户的绑定 权限状态
        LogUtil.debug(tag, "onResume")
        // This can race with initData2's coroutine, since both may write tv_third_user_name and
        // the last one to run wins.
        GlobalScope.launch {
            try {
                val it: Boolean = AuthHelper.authorizeBlocking()
                if (!isAdded) {
                    return@launch
                }

                LogUtil.debug(tag, "it:" + it)
                //判断authorize变量值 是否绑定
                val fragmentActivity = activity
                if (fragmentActivity != null) {
                    fragmentActivity.runOnUiThread(
                        if (it) {
                            Runnable {
                                requireView().findViewById<TextView>(R.id.tv_jd_isbind).text = "已绑定"
                                if (!TextUtils.isEmpty(AccountManager.instance.nickname)) {
                                    requireView().findViewById<TextView>(R.id.tv_third_user_name).text =
                                        AccountManager.instance.nickname
                                }
                            }
                        } else {
                            Runnable {
                                requireView().findViewById<TextView>(R.id.tv_jd_isbind).text = "未绑定"
                                requireView().findViewById<TextView>(R.id.tv_third_user_name).text =
                                    ""
                            }
                        })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

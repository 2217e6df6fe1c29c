package com.talrirex.smarthome.mine.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R
import com.talrirex.smarthome.account.AccountContract
import com.talrirex.smarthome.account.AccountPresenter
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NetworkUtils
import com.talrirex.smarthome.manager.AccountManager2
import com.talrirex.smarthome.mine.activity.SettingsActivity
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.util.AccountUtil
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment(R.layout.fragment_mine),
    AccountContract.AccountContractView, View.OnClickListener {

    private var presenter: AccountPresenter? = null
    private var tag6 = "MineFragment"

    override fun showUserInfo(name: String, headerUrl: String) {
        LogUtil.debug(tag6, "onLogin() name=$name, headUrl=$headerUrl")
        // The view is updated on the UI thread. If the fragment is detached and activity is null,
        // the update is skipped.
        activity?.runOnUiThread {
            Glide.with(requireContext()).load(headerUrl).into(img_people_header)
            usernameTv?.text = name
        }
    }

    // Writes to the views directly, so callers must already be on the main thread.
    override fun onLogout() {
        usernameTv.text = requireContext().getText(R.string.user_name)
        Glide.with(requireContext()).load(R.mipmap.img_not_login).into(img_people_header)
    }


    override fun initView2() {

        Glide.with(requireContext()).load(R.mipmap.img_home_title_bg).into(img_header1)

        //无登录头像
        if (!TextUtils.isEmpty(AccountManager2.instance.uid)) {
            // A non-empty uid counts as logged in and loads the account picture. Otherwise the
            // not-logged-in placeholder is shown.
            Glide.with(requireContext()).load(AccountUtil.picture).into(img_people_header)
        } else {
            Glide.with(requireContext()).load(R.mipmap.img_not_login).into(img_people_header)
        }

        //用户名
        usernameTv.text = if (!TextUtils.isEmpty(AccountUtil.nickname)) {
            AccountUtil.nickname
        } else {
            // An empty or null nickname falls back to the default user_name text.
            getText(R.string.user_name)
        }

        // All entries share one listener, and onClick dispatches on the clicked view.
        usernameTv.setOnClickListener(this)
        img_people_header.setOnClickListener(this)
        settingIv.setOnClickListener(this)
        myHomeIiv.setOnClickListener(this)
        myFriendIiv.setOnClickListener(this)
        thirdDeviceManageriv.setOnClickListener(this)
        myMallIiv.setOnClickListener(this)
        helpFeedbackIiv.setOnClickListener(this)
        sharedDevTv.setOnClickListener(this)
        proFeedback.setOnClickListener(this)

        LogUtil.debug(tag6, "initView()")
        // The presenter is created only after the views are bound, because its callbacks write
        // into them.
        presenter = AccountPresenter(this)
        presenter?.onViewCreated2()
    }

    override fun initData2() {

    }


    override fun onClick(v: View?) {
        // Every entry needs a network connection. Without one, the tap only shows a toast.
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            showToast("网络异常，请稍后重试！")
            return
        }
        //登录不成功，重试
        presenter!!.apply {
            // While not logged in, any tap retries login instead of opening the requested screen.
            if (!isLogin2())
                login()
            else
                when (v) {
                     // An empty page string opens SettingFragment.
                     settingIv -> SettingsActivity.createIntent(requireContext(), "")
                     // "type" selects the MyHomeActivity screen. This fragment uses 0, 1, 2, 3 and
                     // 5.
                     myHomeIiv -> Intent(requireContext(), MyHomeActivity::class.java).putExtra("type", 0)
                     myFriendIiv -> Intent(requireContext(), MyHomeActivity::class.java).putExtra("type", 1)
                     thirdDeviceManageriv -> Intent(requireContext(), MyHomeActivity::class.java).putExtra("type", 2)
                     // myMall and any unlisted view yield null, so nothing is started.
                     myMallIiv -> null
                    sharedDevTv -> Intent(requireContext(), ShareDeviceActivity::class.java).putExtra("type", ShareDeviceActivity.deviceShareType)
                     helpFeedbackIiv -> Intent(requireContext(), MyHomeActivity::class.java).putExtra("type", 3)
                    proFeedback -> Intent(requireContext(), MyHomeActivity::class.java).putExtra("type", 5)
                    else -> null
                }?.let {
                    // context is null once the fragment is detached, and then no activity starts.
                    this@MineFragment.context?.startActivity(it)
                }
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(tag6, "onDestroy()")
        // The presenter is released with the fragment, not with its view.
        presenter?.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

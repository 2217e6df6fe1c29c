/*
 * Drives account login for a view and turns login results into view updates. Login state is
 * InitManager's initialized flag, which is set by AccountManager login callbacks. Results travel
 * as AccountEvent over the default EventBus to getEvent. onViewCreated2 registers the presenter,
 * and onDestroy must unregister it. The view must be an Activity or a BaseFragment attached to
 * one, since hostActivity casts to those.
 */
package com.talrirex.smarthome.account

import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import com.talrirex.smarthome.App
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.jsbridge.manager.WebViewManager
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.event.AccountEvent
import com.talrirex.smarthome.util.AccountUtil
import com.pawegio.kandroid.a_2
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountPresenter(mView: AccountContract.AccountContractView) {

    private var view: AccountContract.AccountContractView = mView
    private val tag = "AccountPresenter"

    /**
     * Reports logged in only when InitManager's flag is set; nothing is queried remotely.
     */
    fun isLogin2(): Boolean {
        LogUtil.debug(tag, "isLogin()--${InitManager.isInitialized()}")
        return InitManager.isInitialized()
    }

    /**
     * Logs in to the cloud and records the outcome in InitManager. onStart shows a toast and
     * clears the flag; onFinish sets it.
     */
    private fun loginLeCount(activity: Activity) {
        LogUtil.debug(tag, "doLeCountLogin()")
        // With no SSO token, the agreement dialog comes first, and the cloud login starts only
        // from onAgreed. With a token, the login starts at once.
        if (TextUtils.isEmpty(AccountUtil.ssoToken)) {
            AccountUtil.showAgreementDialog(
                activity,
                object : AccountUtil.AgreementCallback {
                    override fun onAgreed() {
                        LogUtil.debug(tag, "登录乐视账户成功...")
                        AccountManager.instance.loginWithCallback(
                            object : AccountManager.AccountCallback {
                                override fun onStart() {
                                    LogUtil.debug(tag, "登录云端失败...")
                                    a_2.a {
                                        Toast.makeText(App.getInstance(), "登录云端失败...", Toast.LENGTH_SHORT).show()
                                    }
                                    InitManager.setInitialized(false)
                                }

                                override fun onFinish() {
                                    LogUtil.debug(tag, "登录云端成功...")
                                    InitManager.setInitialized(true)
                                }
                            }
                        )

                    }
                }
            )
        } else {
            LogUtil.debug(tag, "token不为空,登录云端")
            AccountManager.instance.loginWithCallback(
                object : AccountManager.AccountCallback {
                    override fun onStart() {
                        LogUtil.debug(tag, "登录云端失败...")
                        a_2.a {
                            Toast.makeText(App.getInstance(), "登录云端失败...", Toast.LENGTH_SHORT).show()
                        }
                        InitManager.setInitialized(false)

                    }

                    override fun onFinish() {
                        LogUtil.debug(tag, "登录云端成功...")
                        InitManager.setInitialized(true)
                    }
                }
            )
        }
    }

    /**
     * Posts an AccountEvent to the default EventBus. While registered, this presenter's getEvent
     * receives it, so postLoginEvent(1, 0) reaches the success branch.
     */
    fun postLoginEvent(loginResult: Int, errorCode: Int) {
        val event = AccountEvent()
        event.type = loginResult
        event.errorCode = errorCode
        EventBus.getDefault().post(event)
    }

    /** The view's activity: the view itself, or the activity of a BaseFragment view. */
    private fun hostActivity(): Activity = if (view is BaseFragment) (view as BaseFragment).activity!! else view as Activity

    fun login() {
        LogUtil.debug(tag, "doLogin()")
        val activity: Activity = hostActivity()
        loginLeCount(activity)
    }

    /**
     * Registers before any event is posted, so the success event posted below reaches getEvent
     * synchronously on this thread.
     */
    fun onViewCreated2() {
        val activity: Activity = hostActivity()
        EventBus.getDefault().register(this)
        LogUtil.debug(tag, "onViewCreated()")
        val isLogin = isLogin2()
        if (isLogin) {
            // already logged in: report a successful login
            postLoginEvent(1, 0)
        } else {
            // This silent login shows no dialog and no toast, and it runs only when a token
            // exists. Without a token, the view stays logged out until login is called.
            if (AccountUtil.ssoToken.isNotEmpty()) {
                AccountManager.instance.loginWithCallback(
                    object : AccountManager.AccountCallback {
                        override fun onStart() {
                            LogUtil.debug(tag, "登录云端失败...")
                            InitManager.setInitialized(false)
                        }

                        override fun onFinish() {
                            LogUtil.debug(tag, "登录云端成功...")
                            InitManager.setInitialized(true)
                        }
                    }
                )
            }
        }
    }

    /**
     * Pairs with the register in onViewCreated2.
     */
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * POSTING runs this handler on the thread that posted the event, so the view calls happen on
     * that thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun getEvent(event: AccountEvent) {//监听回调
        LogUtil.debug(tag, "获取到消息:$event")
        // 1: login result, 2: logout, 3: token expired
        when (event.type) {
            // On success, the cached user fields are pushed to the view, then data sync and auth
            // loading start. The WebView blank page loads last.
            1 -> if (event.errorCode == 0) {
                val nickName = AccountUtil.nickname
                val headUrl = AccountUtil.picture
                MobclickAgent.a(AccountUtil.mobile)
                LogUtil.debug(tag, "headUrl=$headUrl")
                view.showUserInfo(nickName, headUrl)
                InitManager.getInstance().syncData()
                AccountManager.instance.loadAuthInfo()
                // 登录成功后才加载webview
                WebViewManager.sInstance.loadBlankPage()
            } else {
                a_2.a {
                    Toast.makeText(App.getInstance(), "登录云端失败,请重新登录", Toast.LENGTH_SHORT).show()
                }
                // The user info is cleared before retrying. If that leaves the SSO token empty,
                // the retry shows the agreement dialog again.
                AccountUtil.clearUserInfo()
                // Failed login events clear the user info and retry. The view may be an Activity
                // or a BaseFragment.
                loginLeCount(hostActivity())
            }
            // A logout event passes straight to the view's onLogout.
            2 -> {
                MobclickAgent.a()
                view.onLogout()
            }
            // An expired token is only logged; any other event type is ignored.
            3 -> LogUtil.debug(tag, "token 过期")
        }
    }
}

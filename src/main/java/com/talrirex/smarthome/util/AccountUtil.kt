/*
 * Keeps the signed-in account's profile and token in memory, backed by SharedPreferenceManager,
 * and drives login and logout. Each getter refills an empty field from its stored preference, so
 * an empty value in memory never hides a stored one. showAgreementDialog shows the terms with two
 * links. Agreeing starts the SDK login, whose success fills these fields, copies them into
 * AccountManager, persists them through saveUserInfo and then calls the caller's callback. logout
 * and clearUserInfo empty the same fields and the session.
 */
package com.talrirex.smarthome.util

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.talrirex.smarthome.App
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NetworkUtils
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.event.AccountEvent
import com.talrirex.smarthome.mine.activity.SettingsActivity
import com.zenromex.login.network.bean.LetvBaseBean
import com.zenromex.login.network.bean.UserBean
import com.letv.loginsdk.ZenroMexLoginSdkFactory
import com.letv.loginsdk.callback.LoginSuccessCallBack
import org.greenrobot.eventbus.EventBus

object AccountUtil {

    /**
     * Lazy getter: an empty field, as at start, is loaded from the preference on read and kept;
     * the plain setter only changes memory, so saveUserInfo is needed to persist it.
     */
    var nickname: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceManager.instance.phoneNickname
            }
            return field
        }
        set

    var username: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceManager.instance.phoneUsername
            }
            return field
        }
        set

    /**
     * Unlike the other properties, the setter also writes through to the preference, so a new
     * picture is stored at once.
     */
    var picture: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceManager.instance.phonePicture
            }
            return field
        }
        set(value) {
            field = value
            SharedPreferenceManager.instance.phonePicture = value
        }

    var ssoToken: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceManager.instance.token
            }
            return field
        }
        set

    var mobile: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceManager.instance.phoneNumber
            }
            return field
        }
        set

    var uid: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceManager.instance.uid
            }
            return field
        }
        set

    /**
     * Set to true only after a successful login through the dialog, and only after onAgreed has
     * returned, so the callback itself still sees false.
     */
    var agreed: Boolean = false

    interface AgreementCallback {
        fun onAgreed()
    }

    /**
     * Cached so a second call while the dialog is showing returns early instead of stacking
     * another; the dismiss listener clears it so the next call builds a fresh one.
     */
    private var dialog: android.app.AlertDialog? = null

    @SuppressLint("InflateParams")
    fun showAgreementDialog(activityContext: Activity, listener: AgreementCallback) {
        try {

            // A missing network is only logged; the dialog is still shown.
            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                Log.e("AccountUtilSDK", "to do login but there is no internet!")
            }

            if (dialog == null) dialog = android.app.AlertDialog.Builder(activityContext).create()

            if (dialog != null && dialog!!.isShowing) return

            val view = LayoutInflater.from(activityContext).inflate(R.layout.agreement_alert_view, null)

            val content: TextView = view.findViewById(R.id.content)
            val ss = SpannableStringBuilder()
            ss.append("      感谢您信任并使用某应用！在您使用前请认真阅读并充分理解《某应用隐私政策》及《某应用服务协议》的全部条款内容。\n      选择下方“同意并继续”代表您已经阅读并同意条款的全部内容，如果选择不同意，将影响您对某应用产品和服务的使用。")
            val privacyLinkSpan = object : ClickableSpan() {
                override fun onClick(widget: View?) {
                    val settingsIntent = SettingsActivity.createIntent(activityContext, SettingsActivity.privacyPage)
                    activityContext.startActivity(settingsIntent)
                }
            }

            val serviceLinkSpan = object : ClickableSpan() {
                override fun onClick(widget: View?) {
                    val settingsIntent = SettingsActivity.createIntent(activityContext, SettingsActivity.agreementPage)
                    activityContext.startActivity(settingsIntent)
                }
            }

            // The link spans cover fixed character ranges of the text appended above, with
            // exclusive ends, so editing that text changes which characters are clickable.
            ss.setSpan(privacyLinkSpan, 33, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(serviceLinkSpan, 43, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.movementMethod = LinkMovementMethod.getInstance()
            content.text = ss

            val confirm = view.findViewById<View>(R.id.btn_ok)
            confirm.setOnClickListener {
                // The dialog closes before login starts, so a failed or cancelled login leaves
                // nothing on screen and changes no field.
                dialog!!.dismiss()

                ZenroMexLoginSdkFactory.getInstance().launchLogin(activityContext, object : LoginSuccessCallBack {
                    override fun onLoginResult(state: LoginSuccessCallBack.LoginSuccessState?, letvBaseBean: LetvBaseBean?) {
                        if (state == LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS) {
                            // A success with no bean leaves the account untouched; any bean that
                            // is not a UserBean fails the cast.
                            if (letvBaseBean == null) return

                            letvBaseBean as UserBean
                            mobile = letvBaseBean.mobile
                            uid = letvBaseBean.uid
                            ssoToken = letvBaseBean.ssoTK
                            nickname = letvBaseBean.nickname
                            username = letvBaseBean.username
                            picture = letvBaseBean.picture

                            AccountManager.instance.uid = uid
                            AccountManager.instance.accountId = mobile
                            AccountManager.instance.token = ssoToken
                            AccountManager.instance.refreshToken = uid

                            AccountManager.instance.loggedIn = true

                            // Persisted before onAgreed runs, so the callback can already read the
                            // stored values.
                            saveUserInfo()
                            listener.onAgreed()
                            agreed = true
                        }
                    }
                })
            }

            val cancel = view.findViewById<View>(R.id.btn_cancel)
            cancel.setOnClickListener {
                dialog!!.dismiss()
            }

            dialog!!.setView(view)
            dialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            dialog!!.show()
        } catch (exception: Exception) {
            // Any exception while building or showing the dialog is logged and swallowed; the
            // dismiss listener below is still attached if a dialog was created.
            LogUtil.logError("AccountUtilSDK", "login dialog error: " + "\n " + exception.toString())
            exception.printStackTrace()
        }

        dialog?.setOnDismissListener { dialog = null }
    }

    /**
     * Writes all six values to their preferences; because each is read through its getter, an
     * empty field is first filled from storage and written back unchanged.
     */
    fun saveUserInfo() {
        val spm = SharedPreferenceManager.instance
        spm.phoneNickname = nickname
        spm.phoneNumber = mobile
        spm.token = ssoToken
        spm.uid = uid
        spm.phonePicture = picture
        spm.phoneUsername = username
    }

    fun logout() {
        try {
            // SDK logout failures are logged and ignored so the local sign-out always proceeds.
            ZenroMexLoginSdkFactory.getInstance().logout(App.getInstance())
        } catch (exception: Exception) {
            Log.e("AccountUtilSDK", "sdk logout exception!")
            exception.printStackTrace()
        }

        mobile = ""
        nickname = ""
        uid = ""
        username = ""
        picture = ""
        ssoToken = ""
        AccountManager.instance.uid = ""
        AccountManager.instance.accountId = ""
        AccountManager.instance.deviceId = ""
        AccountManager.instance.token = ""
        // Until the session is cleared here, reading any emptied field through its getter would
        // reload its stored value.
        SharedPreferenceManager.instance.clearSession()
        InitManager.setInitialized(false)
        InitManager.getInstance().clearUserData()

        // Subscribers on the default EventBus receive an AccountEvent with type 2 and errorCode 0.
        EventBus.getDefault().post(AccountEvent().apply {
            this.type = 2
            this.errorCode = 0
        })
    }

    /**
     * Same local reset as logout, but without the SDK logout or the posted event.
     */
    fun clearUserInfo() {
        mobile = ""
        nickname = ""
        uid = ""
        username = ""
        picture = ""
        ssoToken = ""
        AccountManager.instance.uid = ""
        AccountManager.instance.accountId = ""
        AccountManager.instance.deviceId = ""
        AccountManager.instance.token = ""
        SharedPreferenceManager.instance.clearSession()
        InitManager.setInitialized(false)
        InitManager.getInstance().clearUserData()
    }
}

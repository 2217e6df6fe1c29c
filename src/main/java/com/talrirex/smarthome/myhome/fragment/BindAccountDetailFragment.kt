/*
 * Shows whether the account is bound and lets the user bind or unbind it, keeping that state only
 * in the text of btn_bind_account. initView2 asks AuthHelper on a background coroutine and then
 * sets the label and background on the UI thread. onClick reads the label to choose a flow.
 * Binding goes bottom dialog → AuthHelper.authorize2 → label change, or a failure dialog that
 * offers a retry. Unbinding goes confirm dialog → DeviceManager.unbindJdDevices →
 * AuthHelper.refreshBlocking → label change, or a failure dialog that offers a retry.
 */
package com.talrirex.smarthome.myhome.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.raltevio.elink.Callback2
import com.talrirex.jdsdk.auth.AuthHelper
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.widget.dialog.AlertDialog
import com.talrirex.smarthome.widget.dialog.BottomTextDialog
import kotlinx.android.synthetic.main.fragment_bind_account_detail.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BindAccountDetailFragment : BaseFragment(R.layout.fragment_bind_account_detail), View.OnClickListener {
    private val logTag = "HomeFragment"
    /**
     * Inner, so it can call the fragment's showLoading and reach its views. Both buttons dismiss
     * the dialog, but only the right one starts the unbind.
     */
    inner class UnbindConfirmListener(private val dialog: AlertDialog) :
            AlertDialog.OnDialogButtonClickListener {
        override fun onRightClick() {
            // Loading stays visible until one of the UnbindCallback branches hides it. On success,
            // it is hidden only after the token refresh has also finished.
            showLoading()

            val callback = UnbindCallback()
            DeviceManager.instance.unbindJdDevices(callback)
            dialog.dismiss()
        }

        override fun onLeftClick() {
            dialog.dismiss()
        }

        inner class UnbindCallback : Callback2<String> {
            /**
             * The error code is used as the count of devices that failed to unbind, as the toast
             * shows. If activity is null, the block never runs, so hideLoading is skipped too.
             */
            override fun onError(code: Int) {
                activity?.runOnUiThread {
                    LogUtil.debug(logTag, "==unbind error: $code==")
                    hideLoading()
                    showToast("有$code 个设备解绑失败，请重试")
                }
            }

            override fun onSuccess(data: String) {
                LogUtil.debug(logTag, "==unbind devices success: $data==")

                // refreshBlocking blocks, so it runs in a GlobalScope coroutine, which uses
                // Dispatchers.Default. The UI is updated afterwards through runOnUiThread.
                GlobalScope.launch {
                    val result = AuthHelper.refreshBlocking()

                    activity?.runOnUiThread {
                        hideLoading()
                        LogUtil.debug(logTag, "==unbind account: ${result.errorCode}==${result.data}")
                        // Only errorCode 0 counts as success. Resetting the label to the bind text
                        // makes onClick choose the bind flow next time.
                        if (result.errorCode == 0) {
                            btn_bind_account.text = "账号绑定"
                            btn_bind_account.background = resources.getDrawable(R.drawable.btn_big)
                        } else {
                            showUnbindFailedDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call builds a fresh dialog and a listener that holds that same instance, so dismiss
     * closes the dialog the user saw.
     */
    private fun showBindDialog() {
        val dialog = BottomTextDialog()
        dialog.show(fragmentManager, "bottom")
        dialog.setListener(BindConfirmListener(dialog))
    }

    inner class BindConfirmListener(private val dialog: BottomTextDialog) :
            BottomTextDialog.OnTextDialogListener {
        override fun onCancel() {
            dialog.dismiss()
        }

        override fun onConfirm() {
            dialog.dismiss()
        
            GlobalScope.launch {
                val result = AuthHelper.authorize2()
                activity?.runOnUiThread {
                    // data is a Boolean success flag. When it is true, the account is treated as
                    // bound.
                    if (result.data!!) {
                        // Reload auth info so AccountManager reflects the new binding before the
                        // label changes.
                        AccountManager.instance.loadAuthInfo()

                        btn_bind_account.text = "解除绑定"
                        btn_bind_account.background = resources.getDrawable(R.drawable.btn_exit_account)
                    } else {
                        showBindFailedDialog()
                    }
                }
            }
        }
    }
        
    /**
     * AlertDialog reads these argument keys. The two failure dialogs below pass the same keys and
     * change only the title and the right button text.
     */
    private fun showUnbindDialog() {
        val dialog = AlertDialog()

        val arguments = Bundle()
        arguments.putString("title", "解除绑定后将无法在“融智家”中使用“小京鱼”设备")
        arguments.putString("leftButton", resources.getString(R.string.text_cancel))
        arguments.putString("rightButton", "解绑")
        arguments.putString("rightButtonColor", "#00D3FF")
        arguments.putBoolean("showSub", false)
        dialog.arguments = arguments
        dialog.show(fragmentManager, "alert")
        dialog.setListener(UnbindConfirmListener(dialog))
    }

    private fun showBindFailedDialog() {
        val dialog = AlertDialog()

        val arguments = Bundle()
        arguments.putString("title", "账号授权失败，是否需要重新绑定？")
        arguments.putString("leftButton", resources.getString(R.string.text_cancel))
        arguments.putString("rightButton", "重试")
        arguments.putString("rightButtonColor", "#00D3FF")
        arguments.putBoolean("showSub", false)
        dialog.arguments = arguments
        dialog.show(fragmentManager, "alert")
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onRightClick() {
                // Retry reopens the bind dialog rather than calling authorize2 directly, so the
                // user confirms again.
                showBindDialog()
                dialog.dismiss()
            }

            override fun onLeftClick() {
                dialog.dismiss()
            }
        })
    }

    private fun showUnbindFailedDialog() {
        val dialog = AlertDialog()

        val arguments = Bundle()
        arguments.putString("title", "解除绑定失败，是否需要重新解绑？")
        arguments.putString("leftButton", resources.getString(R.string.text_cancel))
        arguments.putString("rightButton", "重试")
        arguments.putString("rightButtonColor", "#00D3FF")
        arguments.putBoolean("showSub", false)
        dialog.arguments = arguments
        dialog.show(fragmentManager, "alert")
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onRightClick() {
                // Retry goes back to the unbind confirmation, which shows loading and calls
                // unbindJdDevices again.
                showUnbindDialog()
                dialog.dismiss()
            }

            override fun onLeftClick() {
                dialog.dismiss()
            }
        })
    }

    override fun initView2() {
        ab_bind_account_detail.getLeftArrow()?.setOnClickListener(this)

        btn_bind_account.setOnClickListener(this)

        GlobalScope.launch {
            // The result is a nullable Boolean. Only true selects the unbind label, while false or
            // null both select the bind label.
            val bind = AuthHelper.authorizeBlocking()
            // The check runs after the blocking call returns, so no UI work is queued if the
            // fragment was removed while waiting.
            if (!isAdded) {
                return@launch
            }
            // From this background thread, runOnUiThread posts its block to run later. The try
            // therefore covers the posting, not the view updates inside the block.
            try {
                if (bind == true) {
                    activity?.runOnUiThread {
                        btn_bind_account.text = "解除绑定"
                        btn_bind_account.background = resources.getDrawable(R.drawable.btn_exit_account)
                    }
                } else {
                    activity?.runOnUiThread {
                        btn_bind_account.text = "账号绑定"
                        btn_bind_account.background = resources.getDrawable(R.drawable.btn_big)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun initData2() {
    }

    override fun onClick(p0: View?) {
        // This clicked view is compared by identity with the action bar's left arrow. Going back
        // requires the host activity to be a BaseActivity.
        if (p0 == ab_bind_account_detail.getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        } else if (p0 == btn_bind_account) {
            // This compares the exact label string. Any other text, including a layout default
            // shown before initView2's query finishes, opens the unbind dialog.
            if (btn_bind_account.text == "账号绑定") {
                showBindDialog()
            } else {
                showUnbindDialog()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}

/*
 * Settings screen that routes the back arrow, about, firmware and exit views to one click handler,
 * checks for an app update as soon as data is initialised, and offers logout. checkForUpdate
 * creates an AppUpgradeTask, and its callback sets upgradeAvailable and the hint views. A later
 * firmware tap reads that flag to either start the upgrade or show a no-update dialog. updateTask
 * exists only if the network was available, so onDestroy releases it only when initialised. Logout
 * asks for confirmation, then logs out through the SDK session manager, and only on success clears
 * the local account and finishes the activity.
 */
package com.talrirex.smarthome.mine.fragment

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.upgrade.UpgradeProfile
import com.talrirex.smarthome.common.utils.AppUtils
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NetworkUtils
import com.talrirex.smarthome.common.utils.OtaUtils
import com.talrirex.smarthome.mine.upgrade.AppUpgradeTask
import com.talrirex.smarthome.util.AccountUtil
import com.talrirex.smarthome.widget.dialog.AlertDialog
import com.talrirex.smarthome.widget.dialog.update.NoNeedUpdateDialog
import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment : BaseFragment(R.layout.fragment_setting) {

    // Set to true only inside the update callback, so while it is true updateTask has been
    // assigned; it stays false when the check never ran, failed or found nothing.
    private var upgradeAvailable = false
    // Assigned only in checkForUpdate, and only when the network is available.
    private lateinit var updateTask: AppUpgradeTask

    override fun initView2() {
        settingAb.getLeftArrow()?.setOnClickListener(this)
        aboutIiv.setOnClickListener(this)
        firmwareIiv.setOnClickListener(this)
        btn_exit.setOnClickListener(this)
    }

    override fun initData2() {
        checkForUpdate()
    }

    override fun onClick(v: View?) {
        when (v) {
            // Each branch matches v against the view instance itself.
            settingAb.getLeftArrow() -> {
                activity?.finish()
                Log.v("SettingFragment", "--- backStackIv onClick ---")
            }
            aboutIiv -> {
                (activity as BaseActivity).showFragment(android.R.id.content, AboutFragment())
            }
            firmwareIiv -> {
                // The when yields the log message for whichever branch ran, so the single log call
                // below reports the choice.
                val `do nothing` = when {
                    upgradeAvailable -> {
                        updateTask.startUpgrade(OtaUtils.UpgradeWay.SETTING)
                        "---- start upgrade app ----"
                    }
                    else -> {
                        showNoUpdateDialog()
                        "---- no need to upgrade ----"
                    }
                }

                LogUtil.verbose("SettingFragment", `do nothing`)
            }
            btn_exit -> {
                showLogoutDialog()
            }
            else -> {

            }
        }
    }

    private fun checkForUpdate() {
        // With no network no task is created, and the hint and version views keep their layout
        // state.
        if (NetworkUtils.isNetworkAvailable(context!!)) {
            val version = AppUtils.getVersionCode(context!!)

            val appCompatActivity: AppCompatActivity = activity as AppCompatActivity
            updateTask = AppUpgradeTask(appCompatActivity)
            updateTask.checkUpgrade(object : AppUpgradeTask.UpgradeCallback {
                override fun onSuccess(updateInfo: UpgradeProfile) {
                    LogUtil.verbose(
                        "SettingFragment",
                        "--- currentVersion: $version onlineVersion: " + updateInfo.upToVersion
                    )

                    // upgradeType is an Int compared with enum ordinals, so reordering the
                    // UpgradeType constants changes which branch matches; any other value changes
                    // neither the hint nor the flag.
                    when (updateInfo.upgradeType) {

                        OtaUtils.UpgradeType.NOTHING.ordinal -> {
                            LogUtil.verbose(
                                "SettingFragment",
                                "--- App Don't Need to upgrade "
                            )
                            upgradeHint.visibility = View.GONE
                            upgradeAvailable = false
                        }

                        OtaUtils.UpgradeType.OPTION.ordinal,
                        OtaUtils.UpgradeType.FORCE.ordinal
                        -> {
                            LogUtil.verbose("SettingFragment", "--- App Need to upgrade ")
                            upgradeHint.visibility = View.VISIBLE
                            // Puts the target version name into the update_name format string for
                            // the version label.
                            val upgradeInfo = String.format(
                                resources.getString(R.string.update_name),
                                updateInfo.getUpToName()
                            )
                            tv_version.text = upgradeInfo
                            upgradeAvailable = true
                        }
                    }
                }

                override fun onFailure() {
                    // On failure the hint becomes INVISIBLE and keeps its space, while the
                    // no-update case uses GONE.
                    upgradeHint.visibility = View.INVISIBLE
                    upgradeAvailable = false
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading an unassigned lateinit property throws, and the task is never created when the
        // device was offline.
        if (::updateTask.isInitialized) {
            updateTask.release()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showLogoutDialog() {
        val dialog = AlertDialog()
        val bundle = Bundle()
        // The dialog reads its title, button labels and right button colour from these argument
        // keys.
        bundle.putString("title", "确定要退出登录吗？")
        bundle.putString("leftButton", resources.getString(R.string.text_cancel))
        bundle.putString("rightButton", "退出")
        bundle.putString("rightButtonColor", "#00D3FF")
        dialog.arguments = bundle
        dialog.show(fragmentManager, "alert")
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onLeftClick() {
                dialog.dismiss()
            }

            override fun onRightClick() {
                dialog.dismiss()
                activity?.runOnUiThread(Runnable {
                    // Local logout and finishing happen only after the SDK reports the request
                    // done; on error the user stays logged in and sees the error code in a toast.
                    ElinkSdk.sessionManager.userLogout(object : RoomRequest {
                        override fun onRequestDone() {
                            LogUtil.debug("SettingFragment", "===logout success===")
                            //do logout
                            AccountUtil.logout()
                            activity!!.finish()
                        }

                        override fun onError(error: Int) {
                            LogUtil.warn("===logout err: $error===")
                            showToast("error: $error")
                        }
                    })
                })
            }
        })
    }

    private fun showNoUpdateDialog() {
        // Shown instead of starting an upgrade whenever the last check did not report OPTION or
        // FORCE.
        NoNeedUpdateDialog().show(fragmentManager, "noUpdate")
    }
}

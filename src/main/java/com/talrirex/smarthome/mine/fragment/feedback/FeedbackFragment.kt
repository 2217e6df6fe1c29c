/*
 * Builds a feedback report from a problem category chosen in a bottom dialog, a description, a
 * phone number and up to three pictures from the camera or album. Picture slots are PictureItem
 * views in ly_container. A photo result fills the slot tapped last and appends an empty slot while
 * fewer than maxPicCount exist. On commit, the fields are validated and the distinct picture paths
 * go through CachedLogger.zipLogs, whose result is posted to uploadHandler, which calls
 * FeedbackManager.submitFeedback. The outcome comes back as a FeedEvent on the main thread, which
 * dismisses the loading dialog and either shows the error code or leaves through the back arrow.
 */
package com.talrirex.smarthome.mine.fragment.feedback

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.CachedLogger
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.FeedbackManager
import com.talrirex.smarthome.manager.event.FeedEvent
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.widget.PictureItem
import com.talrirex.smarthome.widget.dialog.BottomListViewDialog
import com.talrirex.smarthome.widget.dialog.LoadingDialog
import com.zyl.photoutils.PhotoHelper

import java.io.File

import kotlinx.android.synthetic.main.fragment_feedback.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedbackFragment : BaseFragment(R.layout.fragment_feedback) {

    private val permissionRequestCode = 100 //权限申请自定义码
    private val TAG = "FeedbackFragment"
    private var currentPicItem: PictureItem? = null
    /**
     * Keyed by slot, so a new picture in the same slot overwrites its path instead of adding a
     * second one; only filled slots have an entry.
     */
    private val picPaths = mutableMapOf<PictureItem, String>()
    private val maxPicCount = 3
    /**
     * Counts every slot in ly_container, including a trailing empty one, so it can be one more
     * than picPaths.size.
     */
    private var picCount = 0
    private var loadingDialog: LoadingDialog? = null

    private val submitWhat = 2
    @SuppressLint("HandlerLeak")
    private val uploadHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == submitWhat) {
                // Only the commit branch of onClick posts submitWhat, and it sends the zipLogs
                // result that this cast expects as a String.
                val path = msg.obj as String
                val desc = et_desc.text.toString()
                val category = tv_pro_select.text
                val phone = et_phone.text.toString()
                // Category and description are joined with a colon; category "X" and description
                // "no response" are sent as "X:no response".
                FeedbackManager.instance.submitFeedback("$category:$desc", phone, path)
            }
        }
    }

    /**
     * Sends a new Message each time; the field values are read later, when handleMessage runs, not
     * when the message is posted.
     */
    fun sendUploadMessage(what: Int, obj: Any) {
        val message = Message()
        message.what = what
        message.obj = obj
        uploadHandler.sendMessage(message)
    }

    fun removePicItem(item: View) {
        ly_container.removeView(item)
        // Only the view and the count change here; callers must remove the slot's entry from
        // picPaths themselves.
        picCount--
        LogUtil.debug(TAG, "removePicItem:$picCount----${picPaths.size}")
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }
    /**
     * ### 问题分类对话框
     */
    fun showProblemTypeDialog() {
        val data = listOf(
            context!!.getString(R.string.device_net_pro), context!!.getString(R.string.device_use_pro),
            context!!.getString(R.string.account_use_pro), context!!.getString(R.string.other)
        )
        val dialog = BottomListViewDialog()
        val bundle = Bundle()
        bundle.putInt("type", BottomListViewDialog.SELECT_MODE)
        bundle.putStringArrayList("data", ArrayList(data))
        dialog.arguments = bundle
        dialog.setListener(object : BottomListViewDialog.OnSelectListener {
            override fun onCancel() {
            }

            override fun onConfirm(selectText: String) {
                // An empty selection leaves the category unchanged and only shows a toast.
                if (TextUtils.isEmpty(selectText)) {
                    showToast("请选择问题分类")
                } else {
                    tv_pro_select.text = selectText
                    tv_pro_select.isEnabled = false
                }
            }
        })
        dialog.show(fragmentManager, "bottom_listview")
    }

    fun showLoadingDialog(tips: String) {
        // Each call creates a new dialog and overwrites the reference, so onFeedEvent dismisses
        // only the latest one.
        loadingDialog = LoadingDialog().also {
            val bundle = Bundle()
            bundle.putString("title", tips)
            it.arguments = bundle
            it.show(fragmentManager, "loading")
        }
    }

    override fun initView2() {
        ab_pro.getLeftArrow()?.setOnClickListener(this)
        rl_pro_cate.setOnClickListener(this)
        btn_commit.setOnClickListener(this)
        // The form starts with one empty slot for the user to tap.
        addPicItem()
    }

    override fun initData2() {
        PhotoHelper.getInstance().init(activity, true, object : PhotoHelper.OnPhotoResultListener {
            override fun onPhotoResult(outputFile: File?, outputUri: Uri?) {
                LogUtil.debug(TAG, "outputFile=$outputFile outputUri=$outputUri")
                // The lambda records the file path both in picPaths under the slot tapped last and
                // on the item itself, and shows the image from the returned Uri.
                AsyncUtils.ifBothNonNull(currentPicItem, outputFile,
                        { item, obj ->
                            picPaths[item] = obj.absolutePath
                            item.setImage(outputUri.toString())
                            item.path = outputFile!!.absolutePath
                        })
                // Runs after every photo result, whether or not a file came back; with picCount 1
                // a second slot is added, and at 3 nothing is added.
                if (picCount < maxPicCount) {
                    addPicItem()
                }
            }
        })
    }

    fun checkPermissions() {
        // Opens the source dialog at once only when all three permissions are already granted;
        // otherwise the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            showPhotoSourceDialog()
        } else {
            // 获取权限
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), permissionRequestCode
            )
        }
    }

    fun addPicItem() {
        val item = PictureItem(context!!)
        item.setOnClickListener(object : PictureItem.PictureActionListener {
            override fun onItemClick() {
                // Records which slot the next photo result should fill.
                currentPicItem = item
                checkPermissions()
            }

            override fun onDeleteClick() {
                item.clearImage()
                picPaths.remove(item)
                // When only one slot exists, it is cleared but kept, so the container never
                // becomes empty.
                if (picCount > 1) {
                    removePicItem(item)
                    // Re-adds an empty slot only when the removal came from a full set. Three
                    // filled slots give picPaths 2 after the delete, which equals 3 - 1, so a slot
                    // is added. Two filled slots plus an empty one give picPaths 1, so nothing is
                    // added because the empty slot remains.
                    if (picPaths.size == maxPicCount - 1) {
                        addPicItem()
                    }
                }
            }
        })

        // Each slot is an 80dp square converted to pixels.
        val width = DensityUtil.dpToPx(context!!, 80f)
        val height = DensityUtil.dpToPx(context!!, 80f)
        val lp = LinearLayout.LayoutParams(width, height)
        //将组件添加到容器中
        ly_container.addView(item, lp)
        picCount++
        LogUtil.debug(TAG, "addPicItem:$picCount----${picPaths.size}")
    }

    /**
     * ### 照片来源对话框
     */
    fun showPhotoSourceDialog() {
        val data = listOf(context!!.getString(R.string.photograph), context!!.getString(R.string.album))
        val dialog = BottomListViewDialog()
        val bundle = Bundle()
        bundle.putInt("type", BottomListViewDialog.ACTION_MODE)
        bundle.putStringArrayList("data", ArrayList(data))
        dialog.arguments = bundle
        dialog.setListener(object : BottomListViewDialog.OnSelectListener {
            override fun onCancel() {
            }

            override fun onConfirm(selectText: String) {
                if (TextUtils.isEmpty(selectText)) {
                    showToast("请选择照片来源")
                } else {
                    // The dialog is closed before the camera or album is launched.
                    dialog.dismiss()
                    // Picks the action by comparing the label with resource strings: the
                    // photograph label takes a photo, the cancel label does nothing, and any other
                    // label opens the album.
                    if (selectText == context!!.getString(R.string.photograph)) {
                        PhotoHelper.getInstance().takePhoto()
                    } else if (selectText == context!!.getString(R.string.cancel)) {
                    } else {
                        PhotoHelper.getInstance().openAlbum()
                    }
                }
            }
        })
        dialog.show(fragmentManager, "bottom_photo")
    }

    override fun onClick(v: View?) {
        when (v) {
            ab_pro.getLeftArrow() -> {
                (activity as MyHomeActivity).onBackPressed()
            }
            rl_pro_cate -> {
                showProblemTypeDialog()
            }
            btn_commit -> {
                val desc = et_desc.text.toString()
                val category = tv_pro_select.text
                val phone = et_phone.text.toString()
                // Checks the description, then the category, then the phone number; the first
                // empty one decides the toast.
                val hint = when {
                    TextUtils.isEmpty(desc) -> {
                        "请输入问题描述"
                    }
                    TextUtils.isEmpty(category) -> {
                        "请选择问题分类"
                    }
                    TextUtils.isEmpty(phone) -> {
                        "请输入手机号"
                    }
                    else -> {
                        LogUtil.debug(TAG, "path:$picPaths")
                        // distinct() drops duplicate paths, such as one file chosen for two slots,
                        // before zipping.
                        sendUploadMessage(submitWhat, CachedLogger.zipLogs(picPaths.values.distinct()))
                        showLoadingDialog(context!!.getString(R.string.uploading))
                        // Returning here skips the toast below once the upload has started.
                        return
                    }
                }
                showToast(hint)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending submit message so handleMessage does not read the views after the
        // fragment is destroyed.
        uploadHandler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedEvent(event: FeedEvent) {
        // A non-zero errorCode means failure and is shown to the user; on zero the back arrow's
        // click runs onClick, which calls the activity's onBackPressed.
        if (event.errorCode != 0) {
            loadingDialog?.dismiss()
            showToast("反馈失败:" + event.errorCode)
        } else {
            loadingDialog?.dismiss()
            showToast("感谢您的反馈")
            ab_pro.getLeftArrow()?.apply {
                performClick()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            // all() is true for an empty grantResults array, so an empty result also opens the
            // source dialog.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                showPhotoSourceDialog()
            } else {
                showToast("授权失败...")
            }
        }
    }
}

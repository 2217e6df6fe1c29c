/*
 * Reports page start and finish to optional listeners and decides which navigations the WebView
 * should not load itself. A URL starting with "lesh" is the bridge's signal and is always
 * consumed; when it carries the queue marker, the owning CustomWebView fetches the page's pending
 * messages. Two other prefixes launch an installed external app through a view intent instead of
 * loading the URL.
 */
package com.raltevio.mobile.jsbridge

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.common.utils.AppUtils
import com.talrirex.smarthome.common.utils.LogUtil

class CustomWebViewClient(private val mCustomWebView: CustomWebView) : WebViewClient() {
    private var mPageFinishedCallback: PageCallbacks? = null
    private var mPageStartedCallback: PageStartedListener? = null

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        LogUtil.debug(TAG, "---- onPageFinished $url----")

        // The title is read from the view, and onFinishedWithTitle is called before onFinished.
        if (mPageFinishedCallback != null) {
            val title = view?.title
            mPageFinishedCallback?.onFinishedWithTitle(title,url)
            mPageFinishedCallback?.onFinished()
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        LogUtil.debug(TAG, "---- onPageStarted $url----")
        if (mPageStartedCallback != null) {
            mPageStartedCallback!!.onStarted()
        }
    }

    fun setPageFinishedCallback(callback: PageCallbacks) {
        mPageFinishedCallback = callback
    }

    fun setPageStartedCallback(callback: PageStartedListener) {
        mPageStartedCallback = callback
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LogUtil.debug(TAG, "----shouldOverrideUrlLoading  $url----")
        // url.toString() turns a null url into "null", so a null URL falls through every check and
        // returns false.
        if (url.toString().startsWith("lesh")) {
            // indexOf > 0 only needs the marker somewhere after the start; a "lesh" URL without it
            // is still swallowed without a fetch.
            if(url.toString().indexOf("__has_queue_message__")>0){
                LogUtil.debug(TAG,"----Flush Message Queue----")
                mCustomWebView.fetchQueue()
            }

            return true

        }
        // 打开JD app 的URL方案
        if (url.toString().startsWith("openapp.jdmobile")) {
            val app = BaseApplication.getInstance() as BaseApplication
            if (AppUtils.isPackageInstalled(app, "com.jingdong.app.mall")) {
                LogUtil.debug(TAG, "----Open JD App----")
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // The intent is started from the application object rather than an activity, so
                // FLAG_ACTIVITY_NEW_TASK is set. If the package is missing, this branch falls
                // through and the WebView loads the URL itself.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApplication.getInstance().startActivity(intent)
                return true
            }
        }
        // 打开QQ app 的URL方案
        if (url.toString().startsWith("wtloginmqq")) {
            val application = BaseApplication.getInstance() as BaseApplication
            if (AppUtils.isPackageInstalled(application, "com.tencent.mobileqq")) {
                LogUtil.debug(TAG, "----Open QQ App----")
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApplication.getInstance().startActivity(intent)
            }
            // Unlike the branch above, this returns true even when the app is not installed, so
            // the URL is dropped rather than loaded.
            return true
        }
        return false
    }

    interface PageCallbacks {
        fun onFinished()
        fun onFinishedWithTitle(title: String?,url: String?)
    }


    interface PageStartedListener {
        fun onStarted()
    }

    companion object {
        const val TAG = "CustomWebViewClient"
    }
}

/*
 * Shows the mall as a web page inside a web view, with a progress bar and an action bar around it,
 * and handles back navigation. initView2 connects the page events to the views: a page start shows
 * the progress bar, a page finish hides it and sets the title, and progress updates fill it in.
 * initData2 attaches the JS bridge handlers to the same web view, and loadMarketPage loads the
 * local shopping route. handleBackPress steps back through the web view history and tells the
 * caller whether it still has to handle the back press.
 */
package com.talrirex.smarthome.mall

import android.view.View
import android.webkit.WebBackForwardList
import android.webkit.WebHistoryItem
import com.raltevio.mobile.jsbridge.CustomWebChromeClient
import com.raltevio.mobile.jsbridge.CustomWebViewClient
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.jsbridge.module.DeviceBridgeModule
import com.talrirex.smarthome.jsbridge.module.JsBridgeModule
import kotlinx.android.synthetic.main.fragment_mall.*

class MallFragment : BaseFragment(R.layout.fragment_mall) {

    // Bridge module whose handlers are attached to marketWebView in initData2.
    private val jsBridge: JsBridgeModule = DeviceBridgeModule()

    companion object {
        private const val TAG = "MallFragment"
    }

    override fun initView2() {
        LogUtil.verbose(
            TAG, "----WebViewActionBar----${webViewActionBar}" +
                    "-------MarketWebView-----${marketWebView}----"
        )

        // A tap on the left arrow goes to this fragment's onClick, which runs handleBackPress.
        webViewActionBar.getLeftArrow()?.setOnClickListener(this)

        // The !! throws if the layout has no marketWebView, so this must run only after the view
        // exists.
        val webViewClient = CustomWebViewClient(marketWebView!!)

        webViewClient.setPageStartedCallback(object : CustomWebViewClient.PageStartedListener {
            override fun onStarted() {
                mallProgressBar?.visibility = View.VISIBLE
            }
        })

        webViewClient.setPageFinishedCallback(object : CustomWebViewClient.PageCallbacks {

            override fun onFinished() {
                mallProgressBar?.visibility = View.GONE
            }

            override fun onFinishedWithTitle(title: String?, url: String?) {
                title?.let { webViewActionBar?.setTitle(title) }
                // The action bar is hidden on the local index page
                url?.let {
                    if (url.contains("index.html")) {
                        webViewActionBar?.visibility = View.GONE
                    } else {
                        webViewActionBar?.visibility = View.VISIBLE
                    }
                }
            }
        })

        marketWebView?.webViewClient = webViewClient

        val webChromeClient = CustomWebChromeClient()

        webChromeClient.setProgressChangedCallback(object : CustomWebChromeClient.ProgressListener {
            override fun onProgress(progress: Int) {

                // The value from the chrome client goes straight into the bar, with no scaling.
                mallProgressBar?.progress = progress

            }

        })

        marketWebView?.webChromeClient = webChromeClient

    }

    override fun initData2() {
        // Registers against the same web view that loadMarketPage later fills.
        jsBridge.registerHandlers(marketWebView, null, null)
    }

    // Loads the market index page
    fun loadMarketPage() {
        LogUtil.info(
            TAG, "----LoadURL----file:///android_asset/devices/index.html#/shopping" +
                    "-------MarketWebView----$marketWebView" +
                    "-------WebViewActionBar---$webViewActionBar" +
                    "-------MallFragment---$this"
                    + "----"
        )


        // Everything after "#" picks the in-page route, so the app opens at /shopping.
        marketWebView?.loadUrl("file:///android_asset/devices/index.html#/shopping")
    }

    // Returns false when the web view handled the back navigation itself
    fun handleBackPress(): Boolean {
        // It returns true only when there is no web view or it has no history to go back to. In
        // every other case it goes back exactly one step.
        if (marketWebView != null && marketWebView!!.canGoBack()) {
            LogUtil.info(TAG, "--- WebView can go back ---")
            val webHistoryList: WebBackForwardList = marketWebView!!.copyBackForwardList()
            // When the last entry in the copied history is an index.html URL, goBack is called
            // once here and the method returns.
            if (webHistoryList.size > 0) {
                val lastWebHistoryItem: WebHistoryItem =
                    webHistoryList.getItemAtIndex(webHistoryList.size - 1)
                val currentUrl: String = lastWebHistoryItem.url
                if (currentUrl.contains("index.html")) {
                    val lastWebHistoryItem: WebHistoryItem =
                        webHistoryList.getItemAtIndex(webHistoryList.size - 1)
                    LogUtil.info(TAG, "--- redirected url ${lastWebHistoryItem.url}")
                    marketWebView!!.goBack()
                    return false
                }
            }

            marketWebView!!.goBack()
            return false
        } else {
            LogUtil.info(TAG, "--- WebView can't  go back ---")
        }

        return true
    }

    override fun onClick(v: View?) {
        // The Boolean from handleBackPress is dropped here, so a tap on the arrow never leaves the
        // page when there is no history.
        if (v == webViewActionBar.getLeftArrow()) {
            handleBackPress()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}

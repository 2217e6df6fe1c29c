/*
 * Shows either the service agreement or the privacy terms in a WebView, chosen by the page string
 * that createFragment puts into the arguments. initView2 reads that argument, sets the title bar
 * text, hides the right icon, configures the WebView and loads the matching page. The back icon
 * closes the whole host activity rather than just this fragment.
 */
package com.talrirex.smarthome.mine.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment

class AgreementFragment : BaseFragment(R.layout.fragment_agreement), View.OnClickListener {


    override fun initView2() {

        // Arguments must have been set before the view is built, as createFragment does; a
        // fragment created without them fails here.
        var pageType = arguments!!.getString(bundleKeyPage)

        var titleStr = ""
        var loadUrl  = ""

        // A page value matching neither key leaves both the title and the URL as empty strings.
        if (pageType == agreementPage) {
            titleStr = "服务协议"
            loadUrl = "http://contract.example/contract/content?types=lriot_service"
        } else if (pageType == privacyPage) {
            titleStr = "隐私条款"
            loadUrl =  "http://contract.example/contract/content?types=lriot_privacy"
        }

        val titleView = requireView().findViewById<TextView>(R.id.titlebar_title)
        titleView.text = titleStr

        val titleRightView = requireView().findViewById<ImageView>(R.id.titlebar_right)
        titleRightView.visibility = View.GONE

        val webView = requireView().findViewById<WebView>(R.id.wb_agreement_view)
        val webSetting = webView.settings
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.loadWithOverviewMode = true
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.setJavaScriptEnabled(true)
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(loadUrl)

        requireView().findViewById<ImageView>(R.id.titlebar_back).setOnClickListener(this)
    }

    override fun initData2() {

    }


    override fun onClick(v: View) {
        val backView = requireView().findViewById<ImageView>(R.id.titlebar_back)
        when(v.id) {
            backView.id -> {
                // Finishes the activity rather than popping, because SettingsActivity puts this
                // fragment directly into its content view.
                activity?.finish()
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()

    }


    companion object {
        var bundleKeyPage = "bundle_key_page"
        var agreementPage = "agreement"
        var privacyPage = "privacy"

        private val TAG = "AgreementFragment"

        fun createFragment(page : String) : BaseFragment {
            val args = Bundle()
            args.putString(bundleKeyPage, page)
            val fragment = AgreementFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

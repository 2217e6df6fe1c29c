/*
 * Forwards the page's console output to the Android log and passes load progress to one optional
 * listener.
 */
package com.raltevio.mobile.jsbridge

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

class CustomWebChromeClient : WebChromeClient() {
    private var mProgressChangedCallback: ProgressListener? = null

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.v(TAG, consoleMessage.message() + " --From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId())

        // Returning true marks the console message as handled here.
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Progress is only forwarded after setProgressChangedCallback has run, and a later call
        // replaces the earlier listener.
        if (mProgressChangedCallback != null) {
            mProgressChangedCallback!!.onProgress(newProgress)
        }
    }

    fun setProgressChangedCallback(callback: ProgressListener) {
        mProgressChangedCallback = callback
    }

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    companion object {
        const val TAG = "CustomWebChromeClient"
    }
}

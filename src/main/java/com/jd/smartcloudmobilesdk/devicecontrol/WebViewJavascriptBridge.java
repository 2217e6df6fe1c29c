package com.jd.smartcloudmobilesdk.devicecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Bridge between a device's H5 page and the app. The page calls
 * window.JDSmartBridge.send(data, callbackId); the message handler answers through a
 * WVJBResponseCallback, which calls the page's WebViewJavascriptBridge._handleMessageFromNative
 * with {"responseId", "responseData"}. callHandler sends {"handlerName", "data"} the same way.
 */
public class WebViewJavascriptBridge {
    public static final String INTERFACE_NAME = "JDSmartBridge";

    public interface MessageHandler {
        void handle(String data, WVJBResponseCallback wvjbResponseCallback);
    }

    public final Activity activity;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WebView webView;
    public MessageHandler handler;

    public WebViewJavascriptBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Attaches the bridge to the WebView and loads the device page.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initData(String url, WebView webView, MessageHandler handler) {
        this.webView = webView;
        this.handler = handler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, INTERFACE_NAME);
        webView.loadUrl(url);
    }

    /**
     * Called by the page (on the WebView's JS thread); handled on the main thread.
     */
    @JavascriptInterface
    public void send(final String data, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.handle(data, new WVJBResponseCallback() {
                        @Override
                        public void callback(String responseData) {
                            respond(callbackId, responseData);
                        }
                    });
                }
            }
        });
    }

    public final void respond(String callbackId, String responseData) {
        try {
            JSONObject message = new JSONObject();
            message.put("responseId", callbackId);
            message.put("responseData", responseData);
            dispatch(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callHandler(String handlerName, String data) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data);
            dispatch(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dispatch(final JSONObject message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                            + JSONObject.quote(message.toString()) + ");");
                }
            }
        });
    }
}

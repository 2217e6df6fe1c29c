/*
 * Runs a full-screen WebView for the login SDK's account pages, chosen by an action type from the
 * launching intent. onCreate calls initViews, readIntent and initWebView in that order, then loads
 * the URL with the SSO token as a request header. The order matters: readIntent uses the title
 * view, and initWebView uses the action type to name the JavaScript bridge. A page returns its
 * result by calling the bridge itself, or by reaching a callback path, where onPageFinished
 * injects script that sends the page text to the bridge. The bridge outcomes end in
 * onLoginSuccess, onBindPhoneFinished or activity results 257 and 258.
 */
package com.letv.loginsdk.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.PersonalInfoBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.parser.SsoUserParser;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.ZenroMexLoginSdkFactory;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.login.LetvLoginActivity;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.callback.TitleBarListener;
import com.letv.loginsdk.config.LoginConfig;
import com.letv.loginsdk.util.LoginSdkConfig;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenroMexLoginWebViewActivity extends Activity {
	/**
	 * Built in code from the application context and placed in the container, not inflated. It is
	 * torn down in onDestroy.
	 */
	private WebView webView;
	/**
	 * Set by the web-login bridge when the status is 1. handleResultCode and onLoginSuccess read
	 * it, so they rely on that callback having run first.
	 */
	private UserBean user;

	private ProgressBar progressBar;

	// 0 修改密码, 2 绑定手机, 3 找回密码, 4 网页登录, 5 mLocList 页面
	private int actionType = -1;

	private boolean hasTitleBar = false;

	private LoginSdkTitleView titleView;

	private LinearLayout errorView;

	private String url;

	/**
	 * Sent as the "SSOTK" header with the first load. It is empty when the intent carries no
	 * token.
	 */
	private String ssoToken = "";

	private FrameLayout webContainer;

	/**
	 * Read only by reportLoginResult to pick a statistics key.
	 */
	private String loginType = "";

	/**
	 * Set when a main-frame load fails. While it is true, onPageFinished leaves the error view in
	 * place. A reload started from the error view or the refresh icon clears it.
	 */
	private boolean loadError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		readIntent();
		initWebView();
		// 加载Url
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("SSOTK", ssoToken);
		// The extra header goes with this first request only; later navigations inside the page
		// are loaded without it.
		webView.loadUrl(url, extraHeaders);
	}

	private void initViews() {
		setContentView(R.layout.webview_activity);
		
		// This flag is cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		webContainer = (FrameLayout) findViewById(R.id.layout_web_container);
		webView = new WebView(getApplicationContext());
		webView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.login_color_fff6f6f6));
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		flp.gravity = Gravity.CENTER;
		// Index 0 puts the WebView below the container's other children in drawing order.
		webContainer.addView(webView, 0, flp);
		titleView = (LoginSdkTitleView) findViewById(R.id.webView_title);
		// Default heading. readIntent replaces it when the intent asks for a title bar.
		titleView.setTitle(getResources().getString(R.string.personalinfo_modify_password));
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		errorView = (LinearLayout) findViewById(R.id.webview_error);

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history. Only when no history is left does it close
		// the page. In bind-phone mode, closing goes through onBindPhoneFinished(false), so the
		// caller gets result 258 instead of a plain finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (actionType == 2) {
					onBindPhoneFinished(false);
				} else {
					this.finish();
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initWebView() {
		// 设置WebView属性，能够执行Javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUserAgentString(PhoneUtils.buildUserAgent(webView.getSettings().getUserAgentString(), this));
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setJavaScriptEnabled(true);
		// Web-login and bind-phone pages reach the bridge as "handler", and all other pages as
		// "LETV_APP_Function". The scripts injected in onPageFinished call the same names, so the
		// two places must change together.
		if (actionType == 4 || actionType == 2) {
			webView.addJavascriptInterface(new JavascriptBridge(), "handler");
		} else {
			webView.addJavascriptInterface(new JavascriptBridge(),
					"LETV_APP_Function");
		}

		webView.setWebViewClient(new LetvWebViewClient());
		webView.setWebChromeClient(new LetvWebViewChromeClient());
	}

	/**
	 * webView的加载进度条控制
	 * 
	 */
	private class LetvWebViewChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is shown on any progress report and hidden once progress reaches 100.
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
		}

	}

	// 5,webview客户端的回调方法
	private class LetvWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String s) {
			// In bind-phone mode, a navigation to the address passed as the inner next_action in
			// buildUrl counts as a successful binding. That closes the page with result 257.
			if (actionType == 2) {
				Logger.log("liming", "shouldOverrideUrlLoading url =="
						+ s);
				if (s.startsWith("https://my.streamhub.example")) {
					onBindPhoneFinished(true);
					return false;
				}
			}
			if (actionType == 3) {
				// In recovery mode, tel: links go to the system dialer through ACTION_VIEW, and
				// http/https links are loaded in this same view.
				if (s.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
					startActivity(intent);
				} else if (s.startsWith("http:")
						|| s.startsWith("https:")) {
					view.loadUrl(s);
				}
			}

			return super.shouldOverrideUrlLoading(view, s);
		}

		@Override
		public void onPageStarted(WebView view, String s, Bitmap bitmap) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// After a failed load, the error view stays visible until a reload clears loadError.
			if (!loadError) {
				if (webView.getVisibility() == View.GONE) {
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
			}

			try {
				URL mUrl = new URL(url);
				String path = mUrl.getPath();
				// The callback page is found by a substring of its path: "callbackdata" for
				// password change and recovery, "back" for every other type. For example, a path
				// ending in /callbackdata hides the view, hands document.body.innerText to the
				// bridge's show, and stops loading, so the raw JSON is never shown to the user.
				if (actionType == 3 || actionType == 0) {
					if (path.contains("callbackdata")) {
						view.setVisibility(View.INVISIBLE);
						view.loadUrl("javascript:window.LETV_APP_Function.show(document.body.innerText);");
						view.stopLoading();
					}
				} else {
					if (path.contains("back")) {

						view.setVisibility(View.INVISIBLE);
						view.loadUrl("javascript:window.handler.show(document.body.innerText);");
						view.stopLoading();

					}
				}
			} catch (Exception e) {
				// A URL that java.net.URL cannot parse skips the callback check; the page stays as
				// loaded.
				e.printStackTrace();

			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Older error callback: any failure swaps the page for the error view.
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			loadError = true;

			// Tapping the error view reloads the page and clears the flag, so onPageFinished can
			// show the WebView again.
			errorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webView.reload();
					loadError = false;
				}
			});

		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// For bind-phone and web-login pages, a certificate error cancels the load.
			if (actionType == 2 || actionType == 4) {
				handler.cancel();
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Failures of subresources such as images or scripts are ignored. Only a main-frame
			// failure shows the error view.
			if (!request.isForMainFrame()) {
				return;
			}

			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			loadError = true;

			errorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webView.reload();
					loadError = false;
				}
			});
		}
	}

	/**
	 * Exposed to page script under the name chosen in initWebView. Which branch of callBack runs
	 * depends only on actionType.
	 */
	class JavascriptBridge {

		@JavascriptInterface
		public void show(String data) {
			// The injected scripts call show, which forwards to callBack, so both entry points
			// behave the same.
			callBack(data);
		}

		@JavascriptInterface
		public void callBack(String data) {
			// Password change expects JSON with an int "code" and a string "message". Example:
			// {"code":1,"message":"ok"} starts the login screen, sets result 4096, finishes, and
			// still toasts "ok". A missing field throws JSONException, which is only logged.
			if (actionType == 0) {
				Logger.log("liming", " 修改密码返回值：== "
						+ data);
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							LetvLoginActivity.start(ZenroMexLoginWebViewActivity.this);
							setResult(4096);
							finish();
						}
						String message = jsonObject.getString("message");
						if (!TextUtils.isEmpty(message)) {
							ToastUtils.showSimpleToast(ZenroMexLoginWebViewActivity.this, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Recovery closes the page only on code 1. Any other code leaves the user on the page.
			if (actionType == 3) {
				Logger.log("liming", " 找回密码返回值：== "
						+ data);
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Web login parses the text into a UserBean. A null result shows the auth-failed
			// toast. Status 1 counts as success. If phone binding is not switched off and the user
			// has neither mobile nor email, the bind-phone page is opened with the user's token,
			// and the answer comes back through onActivityResult. Otherwise login completes at
			// once.
			if (actionType == 4) {
				SsoUserParser parser = new SsoUserParser();
				Logger.log("liming", "webview handler data received");
				try {
					UserBean user = parser.fetchUser(data);
					if (user == null) {
						ToastUtils.showToast(ZenroMexLoginWebViewActivity.this, R.string.weibosdk_demo_toast_auth_failed);
						return;
					}
					if (user != null) {
						if (user.getStatus() == 1) {
							ZenroMexLoginWebViewActivity.this.user = user;
							if (LoginSdkConfig.getInstance().getBindPhoneState() != ZenroMexLoginSdkFactory.BindPhoneEnum.NOT_BIND_PHONE &&
									TextUtils.isEmpty(user.getMobile()) && TextUtils.isEmpty(user.getEmail())) {
								WebViewNavigator.openBindPhone(ZenroMexLoginWebViewActivity.this, user.getSsoTK());
							} else {
								onLoginSuccess();
								finish();
							}
						} else {
							// Any other status shows the server's message and closes the page.
							ToastUtils.showToast(ZenroMexLoginWebViewActivity.this, user.getMessage());
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	private void readIntent() {
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras is dereferenced without a
		// check.
		actionType = bundle.getInt("TAG_WHAT", -1);
		url = bundle.getString("TAG_URL", "");
		ssoToken = bundle.getString("TAG_SSOTOKEN", "");
		hasTitleBar = bundle.getBoolean("TAG_HAS_TITLE_BAR", false);

		// The title bar and its listener are set up only when the intent asks for them.
		if (hasTitleBar && titleView != null) {
			String title = bundle.getString("TAG_TITLE_TEXT", "");
			titleView.setVisibility(View.VISIBLE);
			titleView.setTitle(title);
			setupTitleListener();
		}

		// An explicit TAG_URL always wins. A URL is built only when an action type was given and
		// no URL came with it.
		if (actionType != -1 && TextUtils.isEmpty(url)) {
			buildUrl();
		}

	}

	/**
	 * 构造url
	 */
	private void buildUrl() {
		if (actionType == 0) {
			// The page language follows GlobalConfig.language. Any value not listed falls back to
			// the en-US page, so "fr" gets the same URL as "en-us".
			if ("zh-cn".equals(GlobalConfig.language)) {
				url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
						+ URLEncoder.encode("https://my.streamhub.example/setting/password?language=zh-CN");
			} else if ("zh-hk"
					.equals(GlobalConfig.language)) {
				url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
						+ URLEncoder.encode("https://i.mediahub.example/setting/password?language=zh-HK");
			} else if ("en-us"
					.equals(GlobalConfig.language)) {
				url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
						+ URLEncoder.encode("https://i.mediahub.example/setting/password?language=en-US");
			} else {
				url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
						+ URLEncoder.encode("https://i.mediahub.example/setting/password?language=en-US");
			}
			Logger.log("LM 修改密码的URL == " + url);
		}
		if (actionType == 2) {
			// A bind-phone page view is reported when the URL is built. The refresh icon reports
			// it again.
			StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_bindphone_PV");
			if ("zh-cn".equals(GlobalConfig.language)) {
				url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
						+ URLEncoder.encode("https://sso.mediahub.example/user/mChangeBindMobile?language=zh-CN&next_action=https://my.streamhub.example");
			} else if ("zh-hk".equals(GlobalConfig.language)) {
				url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
						+ URLEncoder.encode("https://sso.mediahub.example/user/mChangeBindMobile?language=zh-HK&next_action=https://my.streamhub.example");
			} else if ("en-us".equals(GlobalConfig.language)) {
				url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
						+ URLEncoder.encode("https://sso.mediahub.example/user/mChangeBindMobile?language=en-US&next_action=https://my.streamhub.example");
			} else {
				url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
						+ URLEncoder.encode("https://sso.mediahub.example/user/mChangeBindMobile?language=en-US&next_action=https://my.streamhub.example");
			}
			Logger.log("liming", " 绑定电话的URL == " + url);
		}

		if (actionType == 3) {
			if ("zh-cn".equals(GlobalConfig.language)) {
				url = "https://sso.mediahub.example/user/mBackPwd?language=zh-cn";
			} else if ("zh-hk".equals(GlobalConfig.language)) {
				url = "https://sso.mediahub.example/user/mbackpwd?language=zh-hk";
			} else {
				url = "https://sso.mediahub.example/user/mbackpwd?language=en-us";
			}
			Logger.log("liming", " 找回密码的URL == " + url);
		}

		// The location-list page has a single URL for all languages.
		if (actionType == 5) {
			url = "https://sso.streamhub.example/user/setUserStatus?from=mobile_tv&next_action="
					+ URLEncoder.encode("https://sso.mediahub.example/user/mLocList");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			if (webView != null) {
				// The WebView is detached from its parent first, and destroy comes last, after
				// loading stops, JavaScript is turned off and history is cleared.
				ViewParent parent = webView.getParent();
				if (parent != null)
					((ViewGroup) parent).removeView(webView);

				webView.stopLoading();
				webView.getSettings().setJavaScriptEnabled(false);
				webView.clearHistory();
				webView.setVisibility(View.GONE);
				webView.removeAllViews();
				webView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 6,设置标题的监听接口
	private void setupTitleListener() {
		titleView.setClickListener(new TitleBarListener() {
			// 6.1 返回键的点击监听
			@Override
			public void onBackClick() {
				// Bind-phone back reports a failed binding. Web-login back just closes. Other
				// pages step back through history before closing.
				if (actionType == 2) {
					onBindPhoneFinished(false);
				} else if (actionType == 4) {
					finish();
				} else {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			}

			// 6.2 刷新点击监听
			@Override
			public void onRefreshClick() {
				webView.reload();
				// Clearing the flag lets onPageFinished show the page again if the reload
				// succeeds.
				loadError = false;
				if (actionType == 2) {
					StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_bindphone_PV");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			// Forwards the activity's resume and pause to the WebView.
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the web-login page handles results here; they come from the bind-phone page opened
		// in callBack.
		if (actionType == 4) {
			handleResultCode(resultCode);
		}
	}

	private void handleResultCode(int resultCode) {
		// 257 comes from onBindPhoneFinished(true). The profile is fetched again by uid and copied
		// into user before login completes. A null body shows the network toast, and a response
		// state other than SUCCESS does nothing.
		if (resultCode == 257) {
			LoginApi.getInstance().getUserInfoByUid(user.getUid(), new NoOpResponseListener<PersonalInfoBean>() {
				@Override
				public void onNetworkResponse(VolleyRequest<PersonalInfoBean> request, PersonalInfoBean data, UrlConfigBean urlConfigInfo, VolleyResponse.NetworkResponseState state) {
					super.onNetworkResponse(request, data, urlConfigInfo, state);
					if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
						if (data != null) {
							user.setUsername(data.getUsername());
							user.setUid(data.getUid());
							user.setStatus(data.getStatus());
							user.setPicture(data.getPicture());
							user.setPicture200x200(data.getPicture200x200());
							user.setPicture70x70(data.getPicture70x70());
							user.setPicture50x50(data.getPicture50x50());
							user.setNickname(data.getNickname());
							user.setMobile(data.getMobile());
							user.setEmail(data.getEmail());
							onLoginSuccess();
						} else{
							ToastUtils.showToast(ZenroMexLoginWebViewActivity.this, R.string.net_no);
						}
					}
				}
			});
		} else if (resultCode == 258) {
			// 258 comes from a failed or abandoned binding. When binding is compulsory, the bind
			// page is opened again with the stored token; otherwise login completes. This page
			// closes in both cases.
			if (LoginSdkConfig.getInstance().getBindPhoneState() == ZenroMexLoginSdkFactory.BindPhoneEnum.COMPULSION_BIND_PHONE) {
				WebViewNavigator.openBindPhone(this, LoginPrefs.getInstance().getSsoToken());
			} else {
				onLoginSuccess();
			}
			finish();
		}
	}

	private void onBindPhoneFinished(boolean succeeded) {
		Logger.log("liming", "绑定手机号是否成功:" + succeeded);
		if (succeeded) {
			StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_bindphone_result_success");
			// 257 and 258 are read by handleResultCode on the web-login page that launched this
			// one.
			setResult(257);
		} else {
			setResult(258);
			StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_bindphone_result_fail");
			// The failure toast is shown only when binding is compulsory.
			if (LoginSdkConfig.getInstance().getBindPhoneState() == ZenroMexLoginSdkFactory.BindPhoneEnum.COMPULSION_BIND_PHONE) {
				ToastUtils.showToast(ZenroMexLoginWebViewActivity.this, R.string.bind_phone_failure_tip);
			}
		}
		finish();
	}

	private void onLoginSuccess() {
		Logger.log("liming", "登录成功统一方法");
		// Steps in order: report the login, store the SSO token, notify login callbacks, toast
		// only when LoginConfig.emailLoginEnabled is set, then close.
		reportLoginResult();
		LoginPrefs.getInstance().setSsoToken(user.getSsoTK());
		LoginCallbackManager.getInstance().notifyLoginSuccess(user);
		ToastUtils.showToastIf(this, R.string.login_success, LoginConfig.emailLoginEnabled);
		finish();
	}

	private void reportLoginResult() {
		// The key is set only when loginType matches one of the checked values. Otherwise it stays
		// null and is still passed to reportClickEvent.
		String key = null;
		if (!TextUtils.isEmpty(loginType)) {
			if ("appqq".equals(loginType)) {
				key = GlobalConfig.userAgent + "_page_login_result_qq";
			} else if ("appsina".equals(loginType)) {
				key = GlobalConfig.userAgent + "_page_login_result_sina";
			}
		} else {
			if (TextUtils.equals("Google+", loginType)) {
				key = GlobalConfig.userAgent + "_page_login_result_google";
			} else if (TextUtils.equals("Twitter", loginType)) {
				key = GlobalConfig.userAgent + "_page_login_result_twitter";
			}
		}
		StatisticsReporter.reportClickEvent(key);
	}
}

/*
 * Opens one login web view activity with an explicit intent, choosing the page by an integer and
 * adding the extras that page reads. Each public opener builds the same way: createIntent makes
 * the intent, createArguments starts a Bundle holding the page number, the opener adds a title,
 * URL or SSO token, and then it launches. openWebUrl, openModifyPassword and openBindPhone launch
 * with startActivityForResult and request code 0, so their caller gets a result callback. The
 * other three use plain startActivity. No state is kept between calls.
 */
package com.letv.loginsdk.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenromex.login.network.prefs.LoginPrefs;
import com.letv.loginsdk.R;

/**
 * Every opener targets ZenroMexLoginWebViewActivity. The int stored under "TAG_WHAT" selects the page
 * variant, and each public method here uses a different value from 0 to 5.
 */
public class WebViewNavigator {

	/**
	 * Every bundle starts with the page selector, and each opener adds its own extras after it.
	 */
	private static Bundle createArguments(int what) {
		Bundle bundle = new Bundle();
		bundle.putInt("TAG_WHAT", what);
		return bundle;
	}

	/**
	 * Page 3 shows a title bar whose text comes from a string resource. No token is passed, and no
	 * result comes back.
	 */
	public static void openFindPassword(Activity activity) {
		Intent intent = createIntent(activity);
		Bundle bundle = createArguments(3);
		bundle.putBoolean("TAG_HAS_TITLE_BAR", true);
		bundle.putString("TAG_TITLE_TEXT", activity.getString(R.string.personalinfo_find_password));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Page 1 is the only page that never sets TAG_HAS_TITLE_BAR. The caller's result arrives under
	 * request code 0, the same code used by openModifyPassword and openBindPhone.
	 */
	public static void openWebUrl(Activity activity, String url) {
		Intent intent = createIntent(activity);
		Bundle bundle = createArguments(1);
		bundle.putString("TAG_URL", url);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 0);
	}
	
	/**
	 * Page 4 takes its title text directly from the caller instead of from a resource. typeText is
	 * stored under TAG_THIRDLOGINTYPE next to the URL.
	 */
	public static void openThirdLogin(Activity activity, String thirdLoginUrl,String title,String typeText) {
		Intent intent = createIntent(activity);
		Bundle bundle = createArguments(4);
		bundle.putBoolean("TAG_HAS_TITLE_BAR", true);
		bundle.putString("TAG_TITLE_TEXT", title);
		bundle.putString("TAG_URL", thirdLoginUrl);
		bundle.putString("TAG_THIRDLOGINTYPE", typeText);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void openLoginRecord(Activity activity) {
		Intent intent = createIntent(activity);
		Bundle bundle = createArguments(5);
		bundle.putBoolean("TAG_HAS_TITLE_BAR", true);
		// The token is read from LoginPrefs when this method is called, while openModifyPassword
		// and openBindPhone take the token as an argument.
		bundle.putString("TAG_SSOTOKEN", LoginPrefs.getInstance().getSsoToken());
		bundle.putString("TAG_TITLE_TEXT", activity.getString(R.string.zenromex_login_record));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	public static void openModifyPassword(Activity activity, String ssoToken) {
		Intent intent = createIntent(activity);
		Bundle bundle = createArguments(0);
		bundle.putString("TAG_SSOTOKEN", ssoToken);
		bundle.putBoolean("TAG_HAS_TITLE_BAR", true);
		bundle.putString("TAG_TITLE_TEXT", activity.getString(R.string.personalinfo_modify_password));
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Explicit intent, so the target activity is fixed no matter which opener calls this.
	 */
	private static Intent createIntent(Activity activity) {
		return new Intent(activity, ZenroMexLoginWebViewActivity.class);
	}

	/**
	 * Page 2 passes the caller's SSO token and waits for a result under request code 0.
	 */
	public static void openBindPhone(Activity activity, String ssoToken) {
		Intent intent = createIntent(activity);
		Bundle bundle = createArguments(2);
		bundle.putString("TAG_SSOTOKEN", ssoToken);
		bundle.putBoolean("TAG_HAS_TITLE_BAR", true);
		bundle.putString("TAG_TITLE_TEXT", activity.getString(R.string.bind_phone_title));
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 0);
	}
}

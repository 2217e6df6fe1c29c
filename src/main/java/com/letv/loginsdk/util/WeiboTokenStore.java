/*
 * Reads and clears the Weibo OAuth token stored in the SharedPreferences file
 * com_weibo_sdk_android. readAccessToken builds a token from the stored uid, access and refresh
 * tokens and expiry, and clearAccessToken erases the whole file.
 */
package com.letv.loginsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 读取和清空本地保存的微博授权 token。
 * 
 */
public class WeiboTokenStore {


	/**
	 * 读取 token 和过期时间
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 Token 对象
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// A null context gives null instead of an empty token.
		if (null == context) {
			return null;
		}

		Oauth2AccessToken token = new Oauth2AccessToken();
		// Missing keys give empty strings and an expiry of 0, so any non-null context always gets
		// a token object back. Callers must check its contents themselves.
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setRefreshToken(pref.getString("refresh_token", ""));
		token.setExpiresTime(pref.getLong("expires_in", 0));
		return token;
	}


	/**
	 * 清空 token 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clearAccessToken(Context context) {
		if (null == context) {
			return;
		}

		// clear removes every key in that preferences file, and commit writes the change
		// synchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND).edit();
		editor.clear();
		editor.commit();
	}
}

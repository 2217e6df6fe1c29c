/*
 * Erases every entry in the weixin_info_keeper preferences file, and does nothing when no context
 * is given.
 */
package com.zenromex.login.network.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 清除微信登录信息.
 */
public class WeixinPrefs 
{

	public static void clearWeixinInfo(Context c)
	{
		if (null == c)
		{
			return;
		}
		SharedPreferences sp = c.getSharedPreferences("weixin_info_keeper", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		// Commits synchronously, so the entries are gone once the method returns.
		edit.commit();
	}
}

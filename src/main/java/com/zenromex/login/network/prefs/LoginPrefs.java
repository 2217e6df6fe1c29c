/*
 * Reads and writes login state, such as the SSO token, uid, SMS id, area details, hotline, account
 * and a few flags, in one SharedPreferences file through PrefsHelper. A lazily built singleton
 * holds the application context taken from GlobalConfig. Every setter goes through
 * PrefsHelper.put, which writes asynchronously where it can, and every getter passes a typed
 * default that selects the matching read. Each key must be read with the same type it was written
 * with.
 */
package com.zenromex.login.network.prefs;

import android.content.Context;

import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Logger;

/**
 * 登录结果缓存
 * 
 */
public class LoginPrefs 
{

	/**
	 * Static and set by the constructor; getInstance checks it, not instance, to decide whether to
	 * build a new object.
	 */
	private static Context context = null;
	private static LoginPrefs instance = null;

	private LoginPrefs(Context c)
	{
		this.context = c;
	}

	/**
	 * On the first call context is null, so a LoginPrefs is built from GlobalConfig.application
	 * and cached, and later calls return that object. If GlobalConfig.application is null at that
	 * point, context stays null and each call builds a fresh object.
	 */
	public static LoginPrefs getInstance()
	{
		if (null == context)
		{
			instance = new LoginPrefs(GlobalConfig.application);
		}
		return instance;
	}

	public void setSCTime(long time)
	{
		Logger.log("setSCTime == " + time);
		// Stored as a long, matching the 0L default read back in getSCTime.
		PrefsHelper.put(context, "letvloginsdk_personal_center", "SCTime", time);
	}

	public void setSsoToken(String tk)
	{
		Logger.log("token saved");
		// A null token is ignored by PrefsHelper.put, so passing null cannot erase the saved
		// token.
		PrefsHelper.put(context, "letvloginsdk_personal_center", "sso_tk", tk);
	}
	public void setCurrentLanguageHasChanged(boolean isChanged)
	{
		Logger.log("YDD", "存储语言值== " + isChanged);
		PrefsHelper.put(context, "letvloginsdk_personal_center", "currentlanguagehaschanged", isChanged);
	}

	public String getSsoToken()
	{
		// Returns an empty string when no token has been saved.
		return (String) PrefsHelper.get(context, "letvloginsdk_personal_center", "sso_tk", "");
	}

	public void setUid(String uid)
	{
		Logger.log("uid == " + uid);
		PrefsHelper.put(context, "letvloginsdk_personal_center", "uid", uid);
	}

	public void setUseCoolpadLogin(boolean userCoolpad)
	{
		PrefsHelper.put(context, "letvloginsdk_personal_center", "useCoolpadLogin", userCoolpad);
	}

	public String getUid()
	{
		return (String) PrefsHelper.get(context, "letvloginsdk_personal_center", "uid", "");
	}

	public void setCurrentAreaShortName(String currentAreaShortName)
	{
		PrefsHelper.put(context, "letvloginsdk_personal_center", "currentareaShortName", currentAreaShortName);
	}

	public long getSCTime()
	{
		// Unboxes the result, so it throws NullPointerException when context is null and
		// PrefsHelper.get returns null.
		return (Long) PrefsHelper.get(context, "letvloginsdk_personal_center", "SCTime", 0L);
	}

	public void setCurrentAreaCode(String currentAreaCode)
	{
		PrefsHelper.put(context, "letvloginsdk_personal_center", "currentareaCode", currentAreaCode);
	}

	public String getCurrentAreaShortName()
	{
		return (String) PrefsHelper.get(context, "letvloginsdk_personal_center", "currentareaShortName", "");
	}

	public void setCurrentAreaImageUrl(String currentAreaImageUrl)
	{
		PrefsHelper.put(context, "letvloginsdk_personal_center", "currentareaImageUrl", currentAreaImageUrl);
	}

	public String getCurrentAreaCode()
	{
		return (String) PrefsHelper.get(context, "letvloginsdk_personal_center", "currentareaCode", "");
	}

	public void setSMSId(String smsId)
	{
		Logger.log("smsId == " + smsId);
		PrefsHelper.put(context, "letvloginsdk_personal_center", "SMSId", smsId);

	}

	public String getCurrentAreaImageUrl()
	{
		return (String) PrefsHelper.get(context, "letvloginsdk_personal_center", "currentareaImageUrl", "");
	}

	public void setHotLine(String hotLine)
	{
		PrefsHelper.put(context, "letvloginsdk_personal_center", "hotLine", hotLine);
	}

	public void setAccount(String account)
	{
		PrefsHelper.put(context, "letvloginsdk_personal_center", "account", account);
	}

	public boolean isCurrentLanguageHasChanged()
	{
		// Also unboxes, with the same NullPointerException when context is null.
		return (Boolean) PrefsHelper.get(context, "letvloginsdk_personal_center", "currentlanguagehaschanged", false);
	}

	public String getSMSId()
	{
		return (String) PrefsHelper.get(context, "letvloginsdk_personal_center", "SMSId", "");
	}

	public boolean isUseCoolpadLogin()
	{
		// Defaults to true, so the flag reads as enabled until a false value is saved.
		return (Boolean) PrefsHelper.get(context, "letvloginsdk_personal_center", "useCoolpadLogin", true);
	}

	public String getHotLine()
	{
		return (String) PrefsHelper.get(context, "letvloginsdk_personal_center", "hotLine", "");
	}

	public String getAccount()
	{
		return (String) PrefsHelper.get(context, "letvloginsdk_personal_center", "account", "");
	}
}

/*
 * Holds a hotline string and a boolean flag, and each setter also writes its value through
 * LoginPrefs so it persists beyond this object.
 */
package com.zenromex.login.network.bean;

import com.zenromex.login.network.prefs.LoginPrefs;

/**
 * LeEco登录配置信息.<br>
 * hotline:热线电话.<br>
 * usercoolpad:是否支持coolpad.<br>
 */
public class ZenroMexLoginConfigBean implements LetvBaseBean {

	private String hotline;
	private boolean userCoolpad;

	public String getHotline() {
		return hotline;
	}

	public boolean getUserCoolpad() {
		return userCoolpad;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
		// A null hotline is skipped by PrefsHelper.put, so the earlier saved value stays in place.
		LoginPrefs.getInstance().setHotLine(hotline);
	}

	public void setUserCoolpad(boolean userCoolpad) {
		this.userCoolpad = userCoolpad;
		// Saved under the same key that LoginPrefs.isUseCoolpadLogin reads, whose default is true.
		LoginPrefs.getInstance().setUseCoolpadLogin(userCoolpad);
	}

}

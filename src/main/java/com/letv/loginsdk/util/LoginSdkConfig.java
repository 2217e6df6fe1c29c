/*
 * Holds the login screen's logo settings in one lazily created, shared instance. Callers chain the
 * setters, because each returns that instance, to register three logo resource ids and turn on
 * custom logos. getLogoResId then picks the logo from GlobalConfig.language. A custom logo is used
 * only when custom logos are on and all three ids are non-zero; otherwise the SDK's bundled
 * drawable for that language is used. The bind-phone state, phone-bound flag and logo visibility
 * are read through getters and keep their field initial values.
 */
package com.letv.loginsdk.util;

import com.zenromex.login.network.util.GlobalConfig;
import com.letv.loginsdk.ZenroMexLoginSdkFactory;
import com.letv.loginsdk.R;

public class LoginSdkConfig {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile LoginSdkConfig instance = null;
    private int cnLogoId;
    private int hkLogoId;
    private int enLogoId;
    private boolean customLogo = false;
    private ZenroMexLoginSdkFactory.BindPhoneEnum bindPhoneState = ZenroMexLoginSdkFactory.BindPhoneEnum.NOT_BIND_PHONE;
    private boolean phoneBound = false;
    private boolean logoVisible = true;

    private LoginSdkConfig() {
    }

    public static LoginSdkConfig getInstance() {

        if (instance == null) {
            synchronized (LoginSdkConfig.class) {
                if (instance == null) {
                    instance = new LoginSdkConfig();
                }
            }
        }
        return instance;
    }

    /**
     * All or nothing. For example, with custom logos on and cn and hk set but en left at 0, all
     * three languages fall back to the bundled drawables.
     */
    private boolean hasAllLogos() {
        return customLogo && cnLogoId != 0 && hkLogoId != 0 && enLogoId != 0;
    }

    /**
     * 中文大陆logo
     */
    private int getCnLogo() {
        return cnLogoId;
    }

    /**
     * 中文香港logo
     */
    private int getHkLogo() {
        return hkLogoId;
    }

    /**
     * 英文logo
     */
    private int getEnLogo() {
        return enLogoId;
    }

    /**是否使用自定义logo*/
    public LoginSdkConfig setCustomLogo(boolean customLogo) {
        this.customLogo = customLogo;
        // Returns the singleton, which is the same object as this because the private constructor
        // is only called from getInstance.
        return instance;
    }

    /**
     * 中文大陆logo
     */
    public LoginSdkConfig setCnLogo(int id) {
        this.cnLogoId = id;
        return instance;
    }

    /**
     * 中文香港logo
     */
    public LoginSdkConfig setHkLogo(int id) {
        this.hkLogoId = id;
        return instance;
    }

    public boolean isLogoVisible() {
        return logoVisible;
    }

    /**
     * Example: language "zh-hk" with all custom ids set returns hkLogoId. With enLogoId still 0 it
     * returns the bundled hk drawable.
     */
    public int getLogoResId() {
        if ("zh-cn".equals(GlobalConfig.language)) {
            return hasAllLogos() ? getCnLogo() : R.drawable.letvloginsdk_logo_cn;
        } else if ("zh-hk".equals(GlobalConfig.language)) {
            return hasAllLogos() ? getHkLogo() : R.drawable.letvloginsdk_logo_hk;
        } else if ("en-us".equals(GlobalConfig.language)) {
            return hasAllLogos() ? getEnLogo() : R.drawable.letvloginsdk_logo_en;
        }
        // Any other language, or a null one, gets the bundled mainland-Chinese logo, even when
        // custom logos are set.
        return R.drawable.letvloginsdk_logo_cn;
    }

    /**
     * 英文logo
     */
    public LoginSdkConfig setEnLogo(int id) {
        this.enLogoId = id;
        return instance;
    }
    public ZenroMexLoginSdkFactory.BindPhoneEnum getBindPhoneState() {
        return bindPhoneState;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }
}

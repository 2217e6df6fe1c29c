/*
 * Implements the login SDK facade, and every method returns this so calls can be chained. The
 * configuration setters write process-wide static flags in LoginConfig, or the LoginSdkConfig
 * singleton, which stay in force for every later reader. initSdk hands the Application to the
 * network manager and the tracker. launchLogin registers the success callback and then opens
 * LetvLoginActivity. logout blanks the stored SSO token, then clears per-provider caches only for
 * the providers whose LoginConfig flags are on when it runs.
 */
package com.letv.loginsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.g;
import com.facebook.login.d;
import com.zenromex.login.network.LoginNetworkManager;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.prefs.WeixinPrefs;
import com.letv.loginsdk.activity.login.LetvLoginActivity;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.config.LoginConfig;
import com.letv.loginsdk.util.LoginSdkConfig;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.WeiboTokenStore;
import com.letv.tracker2.agnes.Agnes;
import com.tencent.tauth.c;

/**
 * 登录SDK接口具体实现
 */
class LoginSdkImpl implements LoginSdkApi {

    /**
     * @return 登录
     */
    @Override
    public LoginSdkApi launchLogin(Activity activity, LoginSuccessCallBack callBack) {
        // The callback goes into the shared manager before the activity starts, so it is already
        // in place when the login screen runs.
        LoginCallbackManager.getInstance().setLoginSuccessCallBack(callBack);
        LetvLoginActivity.start(activity);
        return this;
    }

    /**
     * @param application 当前APP的Application对象
     * @return 初始化登录相关的
     */
    @Override
    public LoginSdkApi initSdk(@NonNull Application application, @NonNull String devId) {
        // devId reaches the network manager together with the application; nothing else in this
        // class keeps it.
        LoginNetworkManager.getInstance().init(application, devId);
        Agnes.getInstance().setContext(application);
        // The call below runs only when PhoneUtils.isCnCountry() returns true; otherwise
        // initialisation skips it.
        if (PhoneUtils.isCnCountry()) {
            g.a(application.getApplicationContext());
        }
        return this;
    }

    /**
     * @return 清理token，代表退出登录
     */
    @Override
    public LoginSdkApi logout(Context context) {
        //清空ssoToken
        LoginPrefs.getInstance().setSsoToken("");
        //清理新浪缓存
        if (LoginConfig.weiboLoginEnabled) {
            // Each provider cache is cleared only if its flag is on at logout time. Turning a
            // provider off through setQqLoginEnabled or setWechatLoginEnabled before logout leaves
            // that provider's cached data in place.
            WeiboTokenStore.clearAccessToken(context);
        }
        //清除微信登录缓存
        if (LoginConfig.wechatLoginEnabled) {
            WeixinPrefs.clearWeixinInfo(context);
        }
        //清除qq名片Info
        if (LoginConfig.qqLoginEnabled) {
            // qqAppId is read from LoginConfig at the moment of logout, so it must already hold
            // the value used for QQ login.
            c.a(LoginConfig.qqAppId, context).a(context);
        }
        //清除facebook
        if (LoginConfig.facebookLoginEnabled) {
            d.c().d();
        }
        return this;
    }

    /**
     * @param isDebug 是否是调试模式
     * @return 设置是否为debug模式
     */
    @Override
    public LoginSdkApi setDebugMode(boolean isDebug) {
        // The debug switch goes to the network manager, not to LoginConfig.
        LoginNetworkManager.getInstance().setDebug(isDebug);
        return this;
    }

    /**
     * @param phoneLoginEnabled 是否开启手机号登录
     * @param emailLoginEnabled 是否开启邮箱登录
     * @return 设置登录方式
     */
    @Override
    public LoginSdkApi setLoginFlags(boolean phoneLoginEnabled, boolean emailLoginEnabled) {
        // These are plain static writes with no cross-check, so both flags may be false at once.
        LoginConfig.phoneLoginEnabled = phoneLoginEnabled;
        LoginConfig.emailLoginEnabled = emailLoginEnabled;
        return this;
    }

    /**
     * @param customLogo 是否自定义logo
     * @param logoIconEn 国际版
     * @param logoIconCn 中国版
     * @param logoIconHk 香港版
     * @return 设置登录界面方式
     */
    @Override
    public LoginSdkApi configureLoginDialog(boolean customLogo, int logoIconEn, int logoIconCn, int logoIconHk) {
        // Arguments are matched by name rather than by position, so the en, cn and hk icons land
        // in the right setters even though the chain sets cn first.
        LoginSdkConfig.getInstance().setCustomLogo(customLogo).setCnLogo(logoIconCn).setEnLogo(logoIconEn).setHkLogo(logoIconHk);
        return this;
    }

    /**
     * @param captchaEnabled 是否设置验证码
     * @return 验证码是否开启
     */
    @Override
    public LoginSdkApi setCaptchaEnabled(boolean captchaEnabled) {
        LoginConfig.captchaEnabled = captchaEnabled;
        return this;
    }

    /**
     * @param autoFillEnabled         是否自动填写
     * @param rememberPasswordEnabled 是否记住密码
     */
    @Override
    public LoginSdkApi setAutoFillAndRemember(boolean autoFillEnabled, boolean rememberPasswordEnabled) {
        LoginConfig.autoFillEnabled = autoFillEnabled;
        LoginConfig.rememberPasswordEnabled = rememberPasswordEnabled;
        return this;
    }

    /**
     * @param guestLoginEnabled 是否开启游客登录
     * @return 设置是否开启游客登录模式
     */
    @Override
    public LoginSdkApi setGuestLoginEnabled(boolean guestLoginEnabled) {
        LoginConfig.guestLoginEnabled = guestLoginEnabled;
        return this;
    }

    /**
     * @param thirdPartyLoginEnabled 是否开启第三方登录
     * @return 设置是否开启第三方登录
     */
    @Override
    public LoginSdkApi setThirdPartyLoginEnabled(boolean thirdPartyLoginEnabled) {
        LoginConfig.thirdPartyLoginEnabled = thirdPartyLoginEnabled;
        return this;
    }


    /**
     * @param qqLoginEnabled 是否开启qq第三方登录
     */
    @Override
    public LoginSdkApi setQqLoginEnabled(boolean qqLoginEnabled) {
        // This flag also decides whether logout clears QQ data.
        LoginConfig.qqLoginEnabled = qqLoginEnabled;
        return this;
    }

    /**
     * @param wechatLoginEnabled 是否开启微信第三方登录
     */
    @Override
    public LoginSdkApi setWechatLoginEnabled(boolean wechatLoginEnabled) {
        // This flag also decides whether logout clears the WeChat cache.
        LoginConfig.wechatLoginEnabled = wechatLoginEnabled;
        return this;
    }
}

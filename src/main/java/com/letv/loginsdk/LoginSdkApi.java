package com.letv.loginsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.letv.loginsdk.callback.LoginSuccessCallBack;

/**
 * 登录SDK接口
 *
 */
public interface LoginSdkApi {

    /**
     * 启动登录
     */
    LoginSdkApi launchLogin(Activity activity, LoginSuccessCallBack callback);

    /**
     * SDK初始化
     */
    LoginSdkApi initSdk(@NonNull Application application, @NonNull String devId);

    /**
     * 退出登录，清理登录缓存
     */
    LoginSdkApi logout(Context context);

    /**
     * 设置debug模式
     *
     * @param isDebug 是true 否false
     */
    LoginSdkApi setDebugMode(boolean isDebug);

    /**
     * 设置登录方式
     *
     * @param phone 手机号登录
     * @param email 邮箱登录
     */
    LoginSdkApi setLoginFlags(boolean phone, boolean email);

    /**
     * 设置登录dialog展示
     */
    LoginSdkApi configureLoginDialog(boolean customLogo, int enLogo, int cnLogo, int hkLogo);

    /**
     * 设置是否使用验证码
     */
    LoginSdkApi setCaptchaEnabled(boolean captcha);

    /**
     * 设置登录界面自动填写和记住密码，autoFill自动填写与rememberPassword记住密码，默认都是true
     */
    LoginSdkApi setAutoFillAndRemember(boolean autoFill, boolean rememberPassword);

    /**
     * 设置游客模式
     */
    LoginSdkApi setGuestLoginEnabled(boolean guestLogin);

    /**
     * 设置第三方登录是否需要按钮，默认需要
     */
    LoginSdkApi setThirdPartyLoginEnabled(boolean thirdLoginEnabled);

    /**
     * QQ登录
     */
    LoginSdkApi setQqLoginEnabled(boolean qqEnabled);

    /**
     * 微信登录
     */
    LoginSdkApi setWechatLoginEnabled(boolean wechatEnabled);

}

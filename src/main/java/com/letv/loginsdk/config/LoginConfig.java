package com.letv.loginsdk.config;

import com.letv.loginsdk.R;

/**
 * Login配置信息类（例如：appid, appsecret等）
 */
public final class LoginConfig {
    /**
     * 是否支持手机登录
     */
    public static boolean phoneLoginEnabled = true;
    /**
     * 是否支持邮箱登录
     */
    public static boolean emailLoginEnabled = true;
    /**
     * 是否支持验证码
     */
    public static boolean captchaEnabled = true;
    /**
     * 是否支持游客登录模式
     */
    public static boolean guestLoginEnabled = true;
    /**
     * 是否支持自动填写账号
     */
    public static boolean autoFillEnabled = true;
    /**
     * 是否支持记住密码
     */
    public static boolean rememberPasswordEnabled = true;
    /**
     * 是否支持第三方登录
     */
    public static boolean thirdPartyLoginEnabled = true;

    /**
     * -----------第三方登录配置----------
     */

    /**
     * 微信  是否支持
     */
    public static boolean wechatLoginEnabled = true;
    /**
     * 微信  appId
     */
    public static String wechatAppId;
    /**
     * 微信  appSecret
     */
    public static String wechatAppSecret;
    /**
     * QQ  是否支持
     */
    public static boolean qqLoginEnabled = true;
    /**
     * QQ  appId
     */
    public static String qqAppId;
    /**
     * QQ  scope
     */
    public static String qqScope;
    /**
     * 支付宝  是否支持
     */
    public static boolean alipayLoginEnabled = true;
    /**
     * 微博  是否支持
     */
    public static boolean weiboLoginEnabled = true;


    /**
     * 是否支持帐号中心
     */
    public static boolean accountCenterEnabled = true;
    /**
     * Every flag here is a mutable static shared by the whole process and defaults to true. No
     * LoginSdkImpl setter writes this one, and none writes the weibo or facebook flags either.
     * logout still reads those two.
     */
    public static boolean ssoLoginEnabled = true;
    /**
     * 是否支持facebook登录
     */
    public static boolean facebookLoginEnabled = true;

    public static boolean googleLoginEnabled = true;

    public static String googleServerClientId;

    public static boolean twitterLoginEnabled = true;

    public static boolean superIdLoginEnabled = true;

    public static String superIdAppId;

    public static String superIdAppKey;

    public static String superIdRedirectUrl;
    /**
     * 新浪 微博 AppKey
     */
    public static String sinaAppKey;
    /**
     * 新浪 微博 AppSecret
     */
    public static String sinaAppSecret;
    /**
     * 新浪 微博 Scope
     */
    public static String sinaScope;
    /**
     * 新浪 微博 RedirectUrl
     */
    public static String sinaRedirectUrl;

    /**
     * setDebugMode does not change this flag. Only direct assignment does.
     */
    public static boolean debugLogEnabled = true;
    /**
     * No LoginSdkImpl setter writes this flag.
     */
    public static boolean toastEnabled = true;
    /**
     * login dialog close 图片
     */
    public static int closeIconResId = R.drawable.letvloginsdk_close_selecter;

}

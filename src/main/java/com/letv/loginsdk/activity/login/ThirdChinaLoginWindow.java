/*
 * Shows the China-region third-party login choices (a face-recognition SDK, QQ, WeChat and Weibo)
 * and starts whichever the user taps, after a network check. Most flows call notifyLoginStart,
 * hand off to an SDK or a web page, and continue when the host forwards an activity result to
 * onActivityResult. That method routes results to the QQ handler, to the Weibo SsoHandler, or to
 * face-SDK branches that exchange a cached token with the server and then check account binding.
 * QQ success ends in LoginCallbackManager, while a bound face-SDK account ends in
 * listener.onSuccess. The context must be an Activity, since several flows cast it.
 */
package com.letv.loginsdk.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.isnc.facesdk.SuperID;
import com.isnc.facesdk.common.Cache;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.SuperIdLoginBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.ZenroMexLoginSdkFactory;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.MessageAuthCodeActivity;
import com.letv.loginsdk.activity.webview.WebViewNavigator;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.config.LoginConfig;
import com.letv.loginsdk.config.WeiboConstants;
import com.letv.loginsdk.util.LoginSdkConfig;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.util.WeiboTokenStore;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

class ThirdChinaLoginWindow extends BaseLoginWindow implements View.OnClickListener {

    //=================================================================
    //QQ相关
    private com.tencent.tauth.c tencent;//qq
    /**
     * qqAuth is recreated on each QQ tap. openId and accessToken are filled by onQqAuthComplete
     * and then read by fetchQqUserInfo.
     */
    public com.tencent.connect.auth.c qqAuth;//qq
    public String openId, accessToken;//qq
    /**
     * Created in initViews only when QQ login is enabled, so it stays null otherwise. It is handed
     * to the QQ SDK both when authorizing and when results come back.
     */
    private TencentLoginListener qqListener;
    /**
     * Permission list passed along with qqListener when QQ authorization starts in qqLogin.
     */
    private final String qqScope = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends," +
            "add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info," +
            "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";


    //=================================================================
    //微信相关
    private com.tencent.mm.opensdk.e.a_2 wxApi;
    //==================================================================
    //微博相关
    private AuthInfo authInfo;//微博
    /**
     * Stays null until a Weibo login finds the client installed. Once set, every later activity
     * result is forwarded to it.
     */
    private SsoHandler ssoHandler;//微博
    private Oauth2AccessToken sinaToken;//微博令牌


    /**
     * Compared by identity in onClick to pick the provider.
     */
    private LinearLayout superIdLayout, qqLayout, wechatLayout, sinaLayout;
    private ImageView closeButton;

    public ThirdChinaLoginWindow(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.zenromex_third_china_login;
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login request codes
        if (requestCode == 11101
                || requestCode == 10102) {
            // Results with these codes go to the static QQ handler together with qqListener, which
            // wraps the callback built in initViews whose onComplete calls onQqAuthComplete.
            com.tencent.tauth.c.a(requestCode, resultCode, data, qqListener);
        }
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // The following branches test only resultCode, not requestCode, and are separate ifs, so
        // one result can reach the QQ handler, the Weibo handler and one of these. This branch
        // reads the phone extra, so data must be non-null, and opens the SMS code screen with no
        // token.
        if (resultCode == 131) {
            String phone = data.getStringExtra("phone");
            Logger.log("YDD", "login  onActivityResult  phone==" + phone);
            MessageAuthCodeActivity.launchSuperId((Activity) context, false, phone, true, null);
        }
        // Reads the token left in the face SDK's Cache and starts the server exchange. The info
        // and open_id values are only logged.
        if (resultCode == 101) {
            Logger.log("YDD", "    ====>\n" +
                    "info:" + Cache.getCached(context, "info") +
                    "\nopenid:" + Cache.getCached(context, "open_id"));
            exchangeToken(Cache.getCached(context, "server_request_token"));
        }
        if (resultCode == 102) {
            ToastUtils.showToast(context, R.string.loginactivity_third_part_login_superid_loser);
        }
    }


    @Override
    void initViews() {
        closeButton = (ImageView) contentView.findViewById(R.id.third_china_close);
        superIdLayout = (LinearLayout) contentView.findViewById(R.id.third_china_super_login);
        qqLayout = (LinearLayout) contentView.findViewById(R.id.third_china_qq_login);
        wechatLayout = (LinearLayout) contentView.findViewById(R.id.third_china_wx_login);
        sinaLayout = (LinearLayout) contentView.findViewById(R.id.third_china_sina_login);
        closeButton.setOnClickListener(this);
        // Disabled providers are hidden and get no click listener, so onClick only sees enabled
        // ones. WeChat is also hidden when wxApi.a() returns false.
        if (!LoginConfig.superIdLoginEnabled) {
            superIdLayout.setVisibility(View.GONE);
        } else {
            superIdLayout.setOnClickListener(this);
        }
        if (!LoginConfig.qqLoginEnabled) {
            qqLayout.setVisibility(View.GONE);
        } else {
            qqLayout.setOnClickListener(this);
            // The SDK response is cast to JSONObject in onComplete, so any other type would throw
            // ClassCastException there.
            qqListener = new TencentLoginListener(new AuthCallback() {
                @Override
                public void onCancel() {
                    Toast.makeText(context, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete(Object response) {
                    JSONObject values = (JSONObject) response;
                    onQqAuthComplete(values);
                }
            });
        }

        // The WeChat API object is built and registered with the app id for every window, even
        // when WeChat login is disabled, because the visibility check below calls it.
        wxApi = com.tencent.mm.opensdk.e.c.a(context.getApplicationContext(), LoginConfig.wechatAppId, false);
        wxApi.a(LoginConfig.wechatAppId);
        if (!LoginConfig.wechatLoginEnabled || !wxApi.a()) {//未启动微信或未安装微信客户端的判断
            wechatLayout.setVisibility(View.GONE);
        } else {
            wechatLayout.setOnClickListener(this);
        }

        if (!LoginConfig.weiboLoginEnabled) {
            sinaLayout.setVisibility(View.GONE);
        } else {
            sinaLayout.setOnClickListener(this);
        }
    }


    //===================================================================
    //超级ID
    private void exchangeToken(String token) {
        // Exchanges the cached face-SDK code for an access token, then checkBind decides the
        // outcome. A status other than 1 shows the server message, and a null result does nothing.
        notifyLoginStart();
        LoginApi.getInstance().superIdLoginTokenByCode(token,
                LoginConfig.superIdAppKey,
                LoginConfig.superIdRedirectUrl,
                LoginConfig.superIdAppId,
                new NoOpResponseListener<SuperIdLoginBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<SuperIdLoginBean> request,
                                                  SuperIdLoginBean result, UrlConfigBean urlConfigBean,
                                                  VolleyResponse.NetworkResponseState state) {
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                Logger.log("YDD", "loginacticity 换取到的token");
                                checkBind(result.getAccesstk());
                            } else {
                                String message = result.getMessage();
                                ToastUtils.showToast(context, message);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server whether the face-SDK account is bound. When isbind is "1", it reports the
     * statistic and passes uid and SSO token to listener.onSuccess. Any other isbind value, null
     * included, opens the SMS code screen with the account name and this token.
     */
    private void checkBind(final String token) {
        LoginApi.getInstance().checkThirdUserHasBindLetv(token,
                LoginConfig.superIdAppKey,
                LoginConfig.superIdRedirectUrl,
                LoginConfig.superIdAppId,
                new NoOpResponseListener<SuperIdLoginBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<SuperIdLoginBean> request,
                                                  SuperIdLoginBean result, UrlConfigBean urlConfigBean,
                                                  VolleyResponse.NetworkResponseState state) {
                        Logger.log("YDD", "checkbind status=" + (result != null ? result.getStatus() : null));
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                if ("1".equals(result.getIsbind())) {
                                    Logger.log("YDD", "checkbind  " +
                                            "result.getUid()=" + result.getUid());
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_age_login_ result _superID");
                                    if (listener != null) {
                                        listener.onSuccess(result.getUid(), result.getSsotk());
                                    }
                                } else {
                                    Logger.log("YDD", "checkbind false");
                                    MessageAuthCodeActivity.launchSuperId((Activity) context, false, result.getAccountname(), true, token);
                                }
                            } else {
                                String message = result.getMessage();
                                ToastUtils.showToast(context, message);
                            }
                        }
                    }
                });

    }

    /**
     * Starts face sign-up on the host Activity. Unlike the other providers it does not dismiss the
     * window, and the follow-up is handled by the result-code branches in onActivityResult.
     */
    private void startSuperIdLogin() {
        notifyLoginStart();
        SuperID.setDebugMode(true);
        SuperID.initFaceSDK(context.getApplicationContext());
        SuperID.letvFaceSignup((Activity) context);
    }


    //======================================================================
    //QQ登录
    private void qqLogin() {
        // A fresh QQ auth object and SDK instance are made on each tap, replacing the previous
        // tencent that release would free.
        notifyLoginStart();
        qqAuth = com.tencent.connect.auth.c.a(LoginConfig.qqAppId, context.getApplicationContext());
        tencent = com.tencent.tauth.c.a(LoginConfig.qqAppId, context.getApplicationContext());
        // If the tencent check passes and tencent.b() is false, authorization starts with qqScope.
        // If the check passes and tencent.b() is true, nothing is started. Otherwise the web QQ
        // login page opens.
        if (tencent.a((Activity) context)) {//检测qq应用是否已经安装
            if (!tencent.b()) {//用户未登录时发起授权
                tencent.a((Activity) context, qqScope, qqListener);
            }
        } else {
            WebViewNavigator.openThirdLogin((Activity) context, "https://sso.example/oauth/appqq", context.getString(R.string.login_qq), "appqq");
        }

        // The window dismisses in every case, so QQ results must reach onActivityResult through
        // the host.
        dismiss();
    }

    //微信登录
    private void wechatLogin() {
        // Sends the WeChat request through wxApi and dismisses without waiting for a reply.
        notifyLoginStart();
        final com.tencent.mm.opensdk.d.a_2.a_3 req = new com.tencent.mm.opensdk.d.a_2.a_3();
        req.c = "snsapi_userinfo";
        req.d = "wechat_sdk_demo";
        wxApi.a(req);
        dismiss();
    }

    //新浪微博
    private void sinaLogin() {
        notifyLoginStart();
        authInfo = new AuthInfo(context.getApplicationContext(), LoginConfig.sinaAppKey,
                LoginConfig.sinaRedirectUrl,
                "email," + "direct_messages_read," + "direct_messages_write," +
                        "friendships_groups_read," + "friendships_groups_write," +
                        "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write");
        sinaToken = WeiboTokenStore.readAccessToken(context.getApplicationContext());
        //微博客户端已安装时走微博自身登录授权

        boolean isInstall = PhoneUtils.isAppInstalled(context, WeiboConstants.weiboPackageName);

        // With the Weibo client installed, SSO runs through ssoHandler, which is kept in the field
        // so onActivityResult can pass results back. Otherwise the web Weibo page opens.
        if (isInstall) {
            ssoHandler = new SsoHandler((Activity) context, authInfo);
            ssoHandler.authorize(new SinaAuthListener());
        } else {
            WebViewNavigator.openThirdLogin((Activity) context, "https://sso.example/oauth/appsina", context.getString(R.string.login_weibo), "appsina");
        }
        dismiss();
    }





    @Override
    public void onClick(View v) {
        // Close is handled before the network check so the window can be closed offline.
        if (v == closeButton) {
            dismiss();
            return;
        }

        //判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(context, R.string.net_no);
            return;
        }

        // Each provider tap reports its click statistic before starting that provider's flow.
        if (v == superIdLayout) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_superID");
            startSuperIdLogin();
        } else if (v == qqLayout) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_qq");
            qqLogin();
        } else if (v == wechatLayout) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_wechat");
            wechatLogin();
        } else if (v == sinaLayout) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_sina");
            sinaLogin();
        }
    }


    class SinaAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Bridge from TencentLoginListener back to this window, set up in initViews.
     */
    public interface AuthCallback {
        void onComplete(Object values);

        void onCancel();
    }

    @Override
    public void release() {
        // Frees the QQ SDK instance and detaches qqListener. The base release runs last, so
        // context is dropped only after this cleanup.
        if (tencent != null) {
            tencent.a();
        }
        if (qqListener != null) {
            qqListener.clearListener();
        }
        super.release();
    }

    /**
     * If openid or access_token is missing, JSONException is thrown and only printed, and no
     * server call follows.
     */
    protected void onQqAuthComplete(JSONObject values) {
        try {
            openId = values.getString("openid");
            accessToken = values.getString("access_token");
            fetchQqUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchQqUserInfo() {
        // Calls notifyLoginStart again, after the call in qqLogin, then sends the QQ token and
        // openid to the server.
        notifyLoginStart();
        LoginApi.getInstance().qqLogin(accessToken, openId, LoginConfig.qqAppId,
                new NoOpResponseListener<UserBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result,
                                                  UrlConfigBean urlConfigBean, VolleyResponse.NetworkResponseState state) {
                        super.onNetworkResponse(request, result, urlConfigBean, state);
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                // On status 1, when the SDK config requires phone binding and the
                                // user has neither mobile nor email, the bind-phone page opens
                                // with the SSO token and success is not reported here. Otherwise
                                // success goes to LoginCallbackManager, not listener.onSuccess.
                                // Status 0 with a message shows that message, and other statuses
                                // or a null result are ignored.
                                if(LoginSdkConfig.getInstance().getBindPhoneState() != ZenroMexLoginSdkFactory.BindPhoneEnum.NOT_BIND_PHONE && TextUtils.isEmpty(result.getMobile()) && TextUtils.isEmpty(result.getEmail())) {
                                    WebViewNavigator.openBindPhone((Activity) context, result.getSsoTK());
                                } else {
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_result_qq");//qq登录
                                    ToastUtils.showToastIf(context, R.string.login_success, LoginConfig.toastEnabled);
                                    LoginCallbackManager.getInstance().notifyLoginSuccess(result);
                                }
                            } else if (result.getStatus() == 0 && !TextUtils.isEmpty(result.getMessage())) {
                                ToastUtils.showToast(context, result.getMessage());
                            }
                        }
                    }
                });
    }

}

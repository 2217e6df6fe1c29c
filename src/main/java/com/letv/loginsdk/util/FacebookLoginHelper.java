/*
 * Drives a Facebook login and turns the resulting access token into a login with the SDK's own
 * server. The constructor creates a CallbackManager and registers a callback on the LoginManager
 * singleton. The owning activity keeps the helper, calls login(), and passes its activity results
 * to the manager returned by getCallbackManager. A successful result goes to handleAccessToken,
 * which sends the token's b value to LoginApi.facebookLogin. A server status of 1 is reported to
 * statistics and to LoginCallbackManager. Only cancellation and Facebook errors reach
 * LoginCallback.onFailure. Server replies with status 0, or with no body, never call it.
 */
package com.letv.loginsdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.common.LogUtil;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.R;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.config.LoginConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FacebookLoginHelper {
    private CallbackManager callbackManager;
    private Activity activity;
    private LoginManager loginManager;
    /**
     * Starts empty and is replaced at the end of the constructor with the fixed list that login()
     * passes on.
     */
    private List<String> permissions = Collections.emptyList();

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * The callback is registered before login() can run, so every Facebook result delivered
     * through callbackManager reaches the anonymous callback below.
     */
    public FacebookLoginHelper(Activity activity, final LoginCallback callback) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        // LoginManager.getInstance returns a shared object, and this helper registers its callback
        // on that shared manager.
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                LogUtil.log("KLM", "facebook 取消登录");
                callback.onFailure();
            }

            @Override
            public void onError(FacebookException exception) {
                LogUtil.log("KLM", "facebook 登录出错");
                callback.onFailure();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                LogUtil.log("KLM", "facebook accesstoken=" + accessToken);
                handleAccessToken(accessToken);
            }
        });

        // Set permissions
        permissions = Arrays.asList("email", "user_likes", "user_status", "user_photos", "user_birthday", "public_profile",
                "user_friends");
    }

    /**
     * Carries failures only. Success goes out through LoginCallbackManager.notifyLoginSuccess
     * instead.
     */
    public interface LoginCallback {
        void onFailure();
    }

    /**
     * Fetches the singleton once and caches it in the field, so registerCallback and login() both
     * use the same manager.
     */
    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    /**
     * Passes the activity and the permission list to the manager's a.
     */
    public void login() {
        getLoginManager().a(activity, permissions);

    }

    /**
     * 根据AccessToken去获取用户信息
     *
     * @param accessToken
     */
    public void handleAccessToken(AccessToken accessToken) {
        // Only the token's b value goes to the server, and the reply is handled on the listener
        // below.
        LoginApi.getInstance().facebookLogin(accessToken.b(), new NoOpResponseListener<UserBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean userBean, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                // The parent listener runs first, before this one checks the reply.
                super.onNetworkResponse(request, userBean, urlConfig, state);
                LogUtil.log("KLM", "facebook login " + state + "==!=" + urlConfig.url);
                if (userBean != null) {
                    // Status 1 counts as a login: a click event is reported, a success toast shows
                    // only when LoginConfig.emailLoginEnabled is true, and listeners are told
                    // through LoginCallbackManager. Status 0 shows the server's message only when
                    // one is present. Any other status, or a null bean, does nothing.
                    if (userBean.getStatus() == 1) {
                        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_result_facebook");
                        ToastUtils.showToastIf(activity, R.string.login_success, LoginConfig.emailLoginEnabled);
                        LoginCallbackManager.getInstance().notifyLoginSuccess(userBean);
                    } else if (userBean.getStatus() == 0 && !TextUtils.isEmpty(userBean.getMessage())) {
                        ToastUtils.showToast(activity, userBean.getMessage());
                    }
                }
            }
        });
    }
}

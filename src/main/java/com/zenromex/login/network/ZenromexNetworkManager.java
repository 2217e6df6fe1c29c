/*
 * Entry point for login requests that turns each request's network state into success or error
 * calls on an ApiCallback. Password login goes through LoginApi, SMS-code login builds its own
 * JsonBeanRequest, and both attach an ApiListener whose onResult hook calls saveLogin. saveLogin
 * writes the token and uid into LoginPrefs before the caller's onSuccess runs. cancelRequest
 * cancels by tag through VolleyManager, so it matches requests sent with that tag, such as
 * "loginWithSmsCode".
 */
package com.zenromex.login.network;

import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.MessageChannelBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.parser.UserParser;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.request.JsonBeanRequest;
import com.zenromex.login.network.request.SsoUrlBuilder;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.zenromex.login.network.volley.cache.NullStore;

/**
 * 登录相关请求的入口: 调用{@link LoginApi}, 把请求状态转换成{@link ApiCallback}的回调
 */
public class ZenromexNetworkManager {

    /**
     * Created lazily by getInstance and never cleared; the object holds no fields of its own, so
     * all state lives in LoginPrefs and the listeners.
     */
    private static ZenromexNetworkManager instance;

    private ZenromexNetworkManager() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized ZenromexNetworkManager getInstance() {
        if (instance == null) {
            instance = new ZenromexNetworkManager();
        }
        return instance;
    }

    /**
     * 帐号密码登录, 成功后保存token与uid
     */
    public void login(String account, String password, String captcha, String captchaId, ApiCallback<UserBean> callback) {
        // The area code is read from LoginPrefs at call time, so a change to the current area
        // affects the next login, not one already sent.
        LoginApi.getInstance().login(LoginPrefs.getInstance().getCurrentAreaCode(), account, password, captcha, captchaId,
                new ApiListener<UserBean>(callback) {
                    @Override
                    void onResult(UserBean user) {
                        saveLogin(user);
                    }
                });
    }

    /**
     * 短信验证码登录(未注册的手机号同时注册)
     */
    public void loginWithSmsCode(String captcha, String captchaId, String mobile, String code, ApiCallback<UserBean> callback) {
        // The tag "loginWithSmsCode" is what cancelRequest must be given to cancel this request;
        // the request uses the network-only manner with a NullStore and parses the body with
        // UserParser.
        new JsonBeanRequest<>(UserBean.class).setTag("loginWithSmsCode").setManner(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setStore(new NullStore()).setUrl(SsoUrlBuilder.getInstance().getMobileShortRegAndLoginUrl())
                .setParams(SsoUrlBuilder.getInstance().buildShortLoginParams(captcha, captchaId, mobile, code))
                .setParser(new UserParser()).setListener(new ApiListener<UserBean>(callback) {
                    @Override
                    void onResult(UserBean user) {
                        saveLogin(user);
                    }
                }).send();
    }

    public void getMessageChannel(ApiCallback<MessageChannelBean> callback) {
        LoginApi.getInstance().getMessageChannel(new ApiListener<MessageChannelBean>(callback));
    }

    public void cancelRequest(String tag) {
        VolleyManager.getInstance().cancelAll(tag);
    }

    /**
     * Runs only from onResult, that is only on SUCCESS with a non-null user and a non-null
     * callback.
     */
    private static void saveLogin(UserBean user) {
        LoginPrefs.getInstance().setSsoToken(user.getSsoTK());
        LoginPrefs.getInstance().setUid(user.getUid());
    }

    /**
     * 把网络状态转换成ApiCallback的回调
     */
    private static class ApiListener<T extends LetvBaseBean> extends NoOpResponseListener<T> {
        /**
         * When this is null, onNetworkResponse returns at once, so no callback fires and onResult,
         * and with it saveLogin, never runs.
         */
        private final ApiCallback<T> callback;

        ApiListener(ApiCallback<T> callback) {
            this.callback = callback;
        }

        /**
         * Hook for subclasses; it runs before callback.onSuccess, so work done here, such as
         * saving the login, is finished when the caller hears of success.
         */
        void onResult(T result) {
        }

        @Override
        public void onNetworkResponse(VolleyRequest<T> request, T result, UrlConfigBean meta,
                                      VolleyResponse.NetworkResponseState state) {
            if (callback == null) {
                return;
            }
            switch (state) {
                case SUCCESS:
                    // A SUCCESS state with no parsed bean is reported as UNKNOWN with code 0 and
                    // no message.
                    if (result != null) {
                        onResult(result);
                        callback.onSuccess(result);
                    } else {
                        callback.onError(ResponseFailureState.UNKNOWN, new ApiError(0, null));
                    }
                    break;
                case RESULT_ERROR:
                case RESULT_NOT_UPDATE:
                    // The error code handed to ApiError is meta.pageSize and the text comes from
                    // request.getErrorMessage().
                    callback.onError(ResponseFailureState.SERVER_RESPONSE_ERROR,
                            new ApiError(meta.pageSize, request.getErrorMessage()));
                    break;
                case NETWORK_NOT_AVAILABLE:
                    callback.onError(ResponseFailureState.NETWORK_NOT_AVAILABLE, new ApiError(0, null));
                    break;
                case NETWORK_ERROR:
                    callback.onError(ResponseFailureState.NETWORK_ERROR, new ApiError(0, null));
                    break;
                // Any other state produces no callback at all, so the caller can wait forever on
                // such states.
                default:
                    break;
            }
        }
    }
}

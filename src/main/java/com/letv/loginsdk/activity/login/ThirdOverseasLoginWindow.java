/*
 * Shows the overseas third-party login choices (Facebook, Google and Twitter) and starts the
 * tapped provider after a network check. Facebook and Google hand off to their SDKs and come back
 * through onActivityResult, which the host must forward. Twitter, and a Google result that fails
 * its check, open web login pages instead. A passing Google result is exchanged with the server
 * and reported to LoginCallbackManager. The context must be an Activity, since every flow casts
 * it.
 */
package com.letv.loginsdk.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.webview.WebViewNavigator;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.config.LoginConfig;
import com.letv.loginsdk.util.FacebookLoginHelper;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;

class ThirdOverseasLoginWindow extends BaseLoginWindow implements View.OnClickListener, com.google.android.gms.common.api.c.c_2 {

    private FacebookLoginHelper facebookHelper;

    private LinearLayout facebookLayout, googleLayout, twitterLayout;
    private ImageView closeButton;
    /**
     * Rebuilt on each Google tap and used only to create the sign-in intent.
     */
    private com.google.android.gms.common.api.c googleApiClient;
    private String logTag = "googlelogin";
    /**
     * Set when a Facebook login starts, so that only the next activity result is given to the
     * Facebook callback manager.
     */
    private boolean facebookPending;

    public ThirdOverseasLoginWindow(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.zenromex_third_overseas_login;
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared before forwarding, so later results skip Facebook. facebookHelper is
        // non-null here because it is assigned before the flag is set.
        if (facebookPending) {
            facebookPending = false;
            facebookHelper.getCallbackManager().a(requestCode, resultCode, data);
        }
        // Must match the request code used in startGoogleLogin. This check is independent of the
        // Facebook branch, so one result can reach both.
        if (requestCode == 9001) {
            GoogleSignInResult result = com.google.android.gms.auth.api.a_2.k.a(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void a(@NonNull ConnectionResult connectionResult) {
        // Only logs; a failed connection neither ends the login nor notifies the listener.
        Log.d("sample_user", "onConnectionFailed:" + connectionResult);
    }

    @Override
    void initViews() {
        closeButton = (ImageView) contentView.findViewById(R.id.third_overseas_close);
        facebookLayout = (LinearLayout) contentView.findViewById(R.id.third_overseas_facebook_login);
        googleLayout = (LinearLayout) contentView.findViewById(R.id.third_overseas_google_login);
        twitterLayout = (LinearLayout) contentView.findViewById(R.id.third_overseas_twitter_login);
        closeButton.setOnClickListener(this);
        // Disabled providers are hidden and get no click listener, so onClick only sees enabled
        // ones.
        if (!LoginConfig.facebookLoginEnabled) {
            facebookLayout.setVisibility(View.GONE);
        } else {
            facebookLayout.setOnClickListener(this);
        }
        if (!LoginConfig.googleLoginEnabled) {
            googleLayout.setVisibility(View.GONE);
        } else {
            googleLayout.setOnClickListener(this);
        }
        if (!LoginConfig.twitterLoginEnabled) {
            twitterLayout.setVisibility(View.GONE);
        } else {
            twitterLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Close is handled before the network check so it works offline.
        if (v == closeButton) {
            dismiss();
            return;
        }

        //判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(context, R.string.net_no);
            return;
        }

        if (v == facebookLayout) {
            startFacebookLogin();
        } else if (v == googleLayout) {
            startGoogleLogin();
        } else if (v == twitterLayout) {
            startTwitterLogin();
        }

    }

    //FaceBook（海外）
    private void startFacebookLogin() {
        notifyLoginStart();
        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_facebook");
        // A new helper is made per tap. Only the failure path is handled here, ending the login
        // and showing a toast.
        facebookHelper = new FacebookLoginHelper((Activity) context, new FacebookLoginHelper.LoginCallback() {
            @Override
            public void onFailure() {
                notifyLoginEnd();
                ToastUtils.showToast(context, R.string.login_fail);
            }
        });
        // Set before login() so the next onActivityResult is forwarded to this helper; the window
        // then dismisses.
        facebookPending = true;
        facebookHelper.login();
        dismiss();
    }

    //谷歌+海外
    private void startGoogleLogin() {
        // No start notification happens here; notifyLoginStart waits until handleSignInResult sees
        // a passing result.
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(com.google.android.gms.auth.api.signin.GoogleSignInOptions.d_3)
                .a(LoginConfig.googleServerClientId).b().d();

        googleApiClient = new com.google.android.gms.common.api.c.a_2(context)
                .a(this).a(com.google.android.gms.auth.api.a_2.f, gso).b();

        Intent signInIntent = com.google.android.gms.auth.api.a_2.k.a(googleApiClient);
        ((Activity) context).startActivityForResult(signInIntent, 9001);
        // Dismisses right after launching, and the result comes back with request code 9001
        // through onActivityResult.
        dismiss();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(logTag, "handleSignInResult:" + result.c());
        // When result.c() is true, acct.b() is sent as the token to the server. Otherwise the web
        // Google login page opens.
        if (result.c()) {
            notifyLoginStart();

            GoogleSignInAccount acct = result.a();
            //第一步获取用户的id和token
            String idToken = acct.b();
            Log.d(logTag, "***email+" + acct.c());

            LoginApi.getInstance().googleLogin(idToken,
                    new NoOpResponseListener<UserBean>() {
                        @Override
                        public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result,
                                                      UrlConfigBean urlConfigBean, VolleyResponse.NetworkResponseState state) {
                            super.onNetworkResponse(request, result, urlConfigBean, state);
                            Logger.log("YDD", "google login " + state + "==!=" + urlConfigBean.url);
                            if (result != null) {
                                // Status 1 reports the statistic, shows the success toast if
                                // enabled and notifies LoginCallbackManager. Status 0 with a
                                // message shows that message, and anything else, or a null result,
                                // is ignored.
                                if (result.getStatus() == 1) {
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_result_google");
                                    ToastUtils.showToastIf(context, R.string.login_success, LoginConfig.toastEnabled);
                                    LoginCallbackManager.getInstance().notifyLoginSuccess(result);
                                } else if (result.getStatus() == 0 && !TextUtils.isEmpty(result.getMessage())) {
                                    ToastUtils.showToast(context, result.getMessage());
                                }
                            }
                        }
                    });

        } else {
            WebViewNavigator.openThirdLogin((Activity) context, "https://sso.example/oauth/appgoogle?", "Google+", null);
        }
    }



    //twitter(海外)
    private void startTwitterLogin() {
        // Twitter has no SDK step: it signals start, opens the web login page and dismisses.
        notifyLoginStart();
        WebViewNavigator.openThirdLogin((Activity) context, "https://sso.example/oauth/apptwitter", "Twitter", null);
        dismiss();
    }


}

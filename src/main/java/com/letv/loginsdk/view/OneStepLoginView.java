/*
 * A clickable text view that logs in again with the uid and SSO token saved in LoginPrefs. A click
 * checks that both values are present, disables further clicks, calls onStart on the callback and
 * asks LoginApi.checkQuickLogin to confirm them. The response re-enables clicks, calls onEnd, and
 * then either passes the returned user to LoginCallbackManager or shows the login_fail toast. stop
 * cancels the request and re-enables clicks; release also drops the callback.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.letv.loginsdk.R;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.util.ToastUtils;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;

/**
 * 一键登录: 用本机上次登录保存的uid与token向服务端确认, 通过后直接登录
 */
public class OneStepLoginView extends TextView implements View.OnClickListener {

    /**
     * onStart fires just before the request is sent. onEnd fires when a response arrives, whether
     * the login succeeded or failed.
     */
    public interface OneStepLoginCallback {
        void onStart();

        void onEnd();
    }

    private OneStepLoginCallback callback;

    public OneStepLoginView(Context context) {
        this(context, null);
    }

    public OneStepLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view handles its own clicks, so callers only have to set the callback.
        setOnClickListener(this);
    }

    public void setOneStepLoginCallback(OneStepLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        String uid = LoginPrefs.getInstance().getUid();
        String token = LoginPrefs.getInstance().getSsoToken();
        // With no saved uid or token, the click fails at once: no request is sent and onStart is
        // never called.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            ToastUtils.showToast(getContext(), R.string.login_fail);
            return;
        }
        // Disabling clicks stops a second tap from sending another check while one is outstanding;
        // any response re-enables them.
        setClickable(false);
        if (callback != null) {
            callback.onStart();
        }
        LoginApi.getInstance().checkQuickLogin(uid, token, new NoOpResponseListener<UserBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, UrlConfigBean cache,
                                          VolleyResponse.NetworkResponseState state) {
                setClickable(true);
                if (callback != null) {
                    callback.onEnd();
                }
                // A success state with a null user still counts as a failure.
                if (state == VolleyResponse.NetworkResponseState.SUCCESS && result != null) {
                    LoginCallbackManager.getInstance().notifyLoginSuccess(result);
                } else {
                    ToastUtils.showToast(getContext(), R.string.login_fail);
                }
            }
        });
    }

    public void stop() {
        VolleyManager.getInstance().cancelAll("checkQuickLogin");
        // Clicks are re-enabled here too, so the user can tap again after the check is stopped.
        setClickable(true);
    }

    public void release() {
        stop();
        callback = null;
    }
}

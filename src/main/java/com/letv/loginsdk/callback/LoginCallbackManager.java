/*
 * Process-wide singleton holding the caller's login callback and the current login Activity. A
 * login screen registers itself with register. On success, notifyLoginSuccess reports through a
 * one-shot wrapper, then returns the UserBean to the window's opener with RESULT_LOGIN_SUCCESS and
 * finishes the window. clear drops both references.
 */
package com.letv.loginsdk.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UserBean;

/**
 * 保存调用方的登录回调与当前的登录窗口; 任一登录方式成功后通知调用方并关闭登录窗口
 */
public class LoginCallbackManager {

    /** 登录窗口的requestCode */
    private static final int REQUEST_CODE = 0x1001;

    /** 登录成功时登录窗口返回的resultCode */
    public static final int RESULT_LOGIN_SUCCESS = 250;

    private static LoginCallbackManager instance;

    private LoginSuccessCallBack loginSuccessCallBack;

    private Activity loginActivity;

    /**
     * Synchronized, so two threads asking at the same time cannot create two instances.
     */
    public static synchronized LoginCallbackManager getInstance() {
        if (instance == null) {
            instance = new LoginCallbackManager();
        }
        return instance;
    }

    public void setLoginSuccessCallBack(LoginSuccessCallBack callBack) {
        this.loginSuccessCallBack = callBack;
    }

    /**
     * The caller's callback, handed out so that a login result reaches the caller only once: the
     * screens of a login chain (register, SMS code, login) each pass the same result on.
     */
    public LoginSuccessCallBack getLoginSuccessCallBack() {
        if (loginSuccessCallBack == null) {
            return null;
        }
        // The wrapper reads the field when it fires, not when it is handed out. The first wrapper
        // to fire takes the current callback and nulls the field, so any later firing from it or
        // from another wrapper is dropped. A callback set after that is reached by wrappers handed
        // out earlier.
        return new LoginSuccessCallBack() {
            @Override
            public void onLoginResult(LoginSuccessState state, LetvBaseBean bean) {
                LoginSuccessCallBack callBack = loginSuccessCallBack;
                // Nulled before the call so a nested or repeated result finds nothing to deliver.
                loginSuccessCallBack = null;
                if (callBack != null) {
                    callBack.onLoginResult(state, bean);
                }
            }
        };
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** 登记当前的登录窗口 */
    public void register(Activity activity) {
        this.loginActivity = activity;
    }

    public void clear() {
        loginSuccessCallBack = null;
        loginActivity = null;
    }

    /**
     * 登录成功: 回调调用方, 并以RESULT_LOGIN_SUCCESS关闭登录窗口
     */
    public void notifyLoginSuccess(UserBean userBean) {
        // Goes through the one-shot wrapper, so a result already delivered by another screen is
        // not repeated. The window is still closed below.
        LoginSuccessCallBack callBack = getLoginSuccessCallBack();
        Activity activity = loginActivity;
        if (callBack != null) {
            callBack.onLoginResult(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, userBean);
        }
        // Skipped when no window is registered or it is already finishing, since finish has then
        // already been requested.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The opener receives the user under the key "userBean", together with result code
            // 250.
            bundle.putSerializable("userBean", userBean);
            intent.putExtras(bundle);
            activity.setResult(RESULT_LOGIN_SUCCESS, intent);
            activity.finish();
        }
    }
}

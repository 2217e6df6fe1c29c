/*
 * One-method callback for a login outcome, with an enum telling success from failure.
 */
package com.letv.loginsdk.callback;

import com.zenromex.login.network.bean.LetvBaseBean;

/**
 * 登录结果回调: 成功时bean为登录用户的UserBean
 */
public interface LoginSuccessCallBack {

    enum LoginSuccessState {
        LOGINSUCCESS, LOGINFAILURE
    }

    void onLoginResult(LoginSuccessState state, LetvBaseBean bean);
}

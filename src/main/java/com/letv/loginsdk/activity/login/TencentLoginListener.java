/*
 * Passes each QQ authorization event from the Tencent SDK to the login window's AuthCallback until
 * clearListener drops it. An error is logged and then reported as onCancel, so the window only
 * ever handles two outcomes: complete or cancel.
 */
package com.letv.loginsdk.activity.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zenromex.login.network.util.Logger;

/**
 * QQ授权结果的监听, 转给{@link ThirdChinaLoginWindow.AuthCallback}; 窗口释放后不再转发
 */
class TencentLoginListener implements IUiListener {

    private ThirdChinaLoginWindow.AuthCallback callback;

    TencentLoginListener(ThirdChinaLoginWindow.AuthCallback callback) {
        this.callback = callback;
    }

    void clearListener() {
        callback = null;
    }

    @Override
    public void onComplete(Object response) {
        if (callback != null) {
            callback.onComplete(response);
        }
    }

    @Override
    public void onError(UiError error) {
        // error may be null, and an empty message is logged in that case.
        Logger.log("qq", "qq login error " + (error == null ? "" : error.errorMessage));
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}

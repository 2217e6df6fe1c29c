/*
 * Base for popup login windows. The constructor inflates the subclass layout at full width and
 * wrapped height, accepts outside touches, and lets the subclass wire its views. Subclasses report
 * progress to one optional LoginWindowListener, and the host must forward activity results into
 * onActivityResult.
 */
package com.letv.loginsdk.activity.login;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

abstract class BaseLoginWindow extends PopupWindow {

    Context context;
    View contentView;
    LoginWindowListener listener;

    public BaseLoginWindow(Context context) {
        this.context = context;
        // initWindow calls the abstract getLayoutId and initViews from inside this constructor,
        // before any subclass field initializers run. A subclass field with an initializer would
        // overwrite a value set in initViews.
        initWindow();
    }

    private void initWindow() {
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        initViews();
    }

    abstract int getLayoutId();

    abstract void initViews();


    void setListener(LoginWindowListener listener) {
        this.listener = listener;
    }

    public void release() {
        // Only drops the context reference, so subclass code that uses context must not run
        // afterwards, and overrides should call this last.
        context = null;
    }

    void notifyLoginStart() {
        if (listener != null) {
            listener.onStart();
        }
    }


    void notifyLoginEnd() {
        if (listener != null) {
            listener.onEnd();
        }
    }

    abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * listener.onDismiss fires when the window closes, after the registered dismiss listener,
     * once a dismiss listener has been registered.
     */
    @Override
    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        // The wrapper is installed even when null is passed, so listener.onDismiss still fires
        // when the window closes.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    interface LoginWindowListener {
        void onStart();

        void onSuccess(String uid, String ssoToken);

        void onDismiss();

        void onEnd();
    }
}

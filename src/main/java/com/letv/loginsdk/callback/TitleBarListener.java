/*
 * Callback for a title bar's back and refresh buttons.
 */
package com.letv.loginsdk.callback;

/**
 * 标题栏按钮的回调
 */
public interface TitleBarListener {

    void onBackClick();

    void onRefreshClick();
}

package com.letv.loginsdk.callback;

/**
 * {@link com.letv.loginsdk.view.CommonDialog}的按钮回调, 按需覆盖
 */
public abstract class DialogClickListener {

    /** 点击确认按钮 */
    public void onConfirm() {
    }

    /** 点击取消按钮 */
    public void onCancel() {
    }
}

/*
 * Builder-style wrapper around an AlertDialog. init must be called first: it builds the dialog
 * with an empty title and message and the two default buttons, and shows it at once. Every setter
 * then changes the dialog already on screen, and each one needs the dialog that init creates.
 */
package com.letv.loginsdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.letv.loginsdk.R;
import com.letv.loginsdk.callback.DialogClickListener;

/**
 * 通用确认对话框: init()创建并显示, 之后设置标题、内容、按钮文字与回调
 */
public class CommonDialog {

    private final Context context;
    private AlertDialog dialog;
    private DialogClickListener listener;

    public CommonDialog(Context context) {
        this.context = context;
    }

    public CommonDialog init() {
        dialog = new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage("")
                .setPositiveButton(R.string.login_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(R.string.login_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        // Shown here because getButton returns the buttons only once the dialog has been shown,
        // and the text and visibility setters rely on that.
        dialog.show();
        return this;
    }

    public CommonDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public CommonDialog setContent(String content) {
        dialog.setMessage(content);
        return this;
    }

    public CommonDialog setPositiveText(String text) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(text);
        return this;
    }

    public CommonDialog setNegativeText(String text) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(text);
        return this;
    }

    public CommonDialog setPositiveVisible(boolean visible) {
        // GONE takes the button out of the layout instead of leaving a blank space.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        return this;
    }

    public CommonDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CommonDialog setListener(DialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void dismiss() {
        // Does nothing before init or once the dialog is no longer showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

/*
 * The shared base of the bottom picker popups. The constructor builds a white vertical root
 * holding the pickers row, which subclasses fill, and a confirm button under it. Confirm calls
 * onConfirm and then dismisses the popup. show places the popup at the bottom of the parent's
 * window, full width and as tall as its content.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.letv.loginsdk.R;

/**
 * 资料选择窗口的共同部分: 底部弹出, 上方是选择器, 下方是确定按钮
 */
abstract class PickerPopupWindow extends PopupWindow {

    protected final Context context;
    /**
     * The row where subclasses add their picker views, laid out side by side and centred.
     */
    protected final LinearLayout pickers;

    PickerPopupWindow(Context context) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        root.addView(pickers);
        Button confirm = new Button(context);
        confirm.setText(R.string.login_dialog_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs before dismiss, so subclasses read the picker values while the
                // window is still shown.
                onConfirm();
                dismiss();
            }
        });
        root.addView(confirm);
        setContentView(root);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background to dismiss on an outside touch on older Android. A fully
        // transparent ColorDrawable meets that without showing anything.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.popwindow_anim_style);
    }

    /** 在页面底部显示 */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /** 点击确定 */
    abstract void onConfirm();
}

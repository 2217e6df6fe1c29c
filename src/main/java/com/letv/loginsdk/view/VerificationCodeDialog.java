/*
 * Dialog that shows a captcha image fetched from the server, lets the user type the code, and
 * passes that code together with the image's cookie to an OnVerifyListener. onCreate sets the
 * layout and calls initViews, which loads the first image; tapping the image or calling
 * refreshCaptcha loads a new one. The image and its cookie arrive together in one ImageCallback.
 * The text watcher keeps the confirm button disabled unless the trimmed input is exactly four
 * characters. onConfirm therefore receives a four-character code and the cookie of the most
 * recently received image, which is null if none has arrived yet.
 */
package com.letv.loginsdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenromex.login.network.api.ImageCallback;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.NetworkUtils;
import com.letv.loginsdk.R;
import com.letv.loginsdk.util.ToastUtils;

public class VerificationCodeDialog extends Dialog {
    private EditText codeEdit;
    private ImageView codeImage;
    private Button confirmButton;
    private OnVerifyListener listener;
    /**
     * Trimmed contents of the edit box, rewritten by CodeTextWatcher after every change.
     */
    private String code;
    /**
     * Cookie delivered with the latest captcha image and handed to onConfirm next to the code; it
     * stays null until the first image arrives.
     */
    private String cookie;

    /**
     * Only stores the listener; the views exist only after onCreate has set the layout and run
     * initViews.
     */
    public VerificationCodeDialog(Context context, OnVerifyListener listenter) {
        super(context, R.style.prompt_dialog_with_corner);
        this.listener = listenter;

    }

    private void initViews() {

        codeEdit = (EditText) findViewById(R.id.verificationCode_dialog_edit);
        codeImage = (ImageView) findViewById(R.id.verificationCode_dialog_imageview);
        confirmButton = (Button) findViewById(R.id.verfication_dialog_sure_btn);
        // The button starts disabled with the inactive style; CodeTextWatcher switches it on once
        // exactly four characters are entered.
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
        confirmButton.setTextColor(GlobalConfig.application.getResources().getColor(R.color.login_color_8dc6ed));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with a null listener the button does nothing.
                if (listener != null)
                    listener.onConfirm(code, cookie);

            }
        });
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCaptcha();
            }
        });
        codeEdit.addTextChangedListener(new CodeTextWatcher());
        //initial bitmap
        fetchCaptcha();
    }

    /**
     * When the device is offline, shows a no-network toast and keeps the current image and cookie;
     * otherwise it requests a new captcha asynchronously.
     */
    private void fetchCaptcha() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(GlobalConfig.application, R.string.net_no);
            return;
        }else{
            LoginApi.getInstance().getCaptcha(new ImageCallback() {
                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onImage(Bitmap bitmap, String cookie) {
                    // The bitmap and the cookie are set in the same callback, so the cookie passed
                    // on confirm belongs to the image on screen.
                    codeImage.setImageBitmap(bitmap);
                    VerificationCodeDialog.this.cookie = cookie;
                    Logger.log("YDD  mVerCookeid=" + VerificationCodeDialog.this.cookie);
                }
            });
        }
    }

    /**
     * Public wrapper that lets code outside the dialog replace the image and cookie; the typed
     * code is left unchanged.
     */
    public void refreshCaptcha() {
        this.fetchCaptcha();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls search the
        // dialog's content.
        this.setContentView(R.layout.verficationcode_dialog_layout);
        initViews();
    }

    /**
     * Re-reads the whole field after every edit instead of using the changed range, so typing,
     * pasting and deleting are all handled the same way.
     */
    class CodeTextWatcher implements TextWatcher {

        @Override
        @SuppressLint("ResourceAsColor")
        public void afterTextChanged(Editable s) {
            code = codeEdit.getText().toString().trim();
            int length = code.length();
            if (!TextUtils.isEmpty(code)) {
                // Only exactly four characters enable the button. For example, "ab12" enables it,
                // while "ab1", "ab123" or blank input keep it disabled. Because the text is
                // trimmed, " ab12 " also counts as four.
                if (length == 4) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
                    confirmButton.setTextColor(GlobalConfig.application.getResources().getColor(R.color.letv_color_ffffff));
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
                    confirmButton.setTextColor(GlobalConfig.application.getResources().getColor(R.color.login_color_8dc6ed));
                }
            } else {
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
                confirmButton.setTextColor(GlobalConfig.application.getResources().getColor(R.color.login_color_8dc6ed));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    public interface OnVerifyListener {
        public void onConfirm(String code, String cookie);
    }
}

/*
 * Lets the user edit a nickname and save it to the server. start() puts the nickname and uid into
 * the launch extras and opens the screen for a result. onCreate builds the views first, then loads
 * those extras. Any edit turns on the save button and marks the name as changed. Saving checks the
 * text locally, then sends it through LoginApi. On success, a shortcut launch notifies
 * NickNameNotifier and closes; other launches open PersonalInfoActivity and return result code
 * 4096. Back and the back key go through handleBack, which asks before dropping an edit.
 */
package com.letv.loginsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.UpdateUserInfoBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.R;
import com.letv.loginsdk.callback.DialogClickListener;
import com.letv.loginsdk.callback.NickNameNotifier;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.view.ClearEditText;
import com.letv.loginsdk.view.CommonDialog;

/**
 * 修改昵称
 */
public class ModifyNickNameActivity extends Activity implements View.OnClickListener {
    private ClearEditText nickNameEdit;
    private ImageView backButton;
    private TextView saveButton;

    private String nickName;
    private String uid;

    /**
     * Set by NickNameWatcher on the first edit and never cleared, so handleBack still asks even if
     * the text is edited back to the original.
     */
    private boolean nickNameChanged = false;

    /**
     * Stays false unless the launch extras carry SHORTCUTMODIFY; start() never sets it.
     */
    private boolean shortcutModify = false;

    private void initViews() {
        nickNameEdit = (ClearEditText) findViewById(R.id.nick_name_edittext);
        // TYPE_NULL keeps the soft keyboard closed until the field is touched or clicked; both of
        // those switch it back to TYPE_CLASS_TEXT.
        nickNameEdit.setInputType(InputType.TYPE_NULL);
        backButton = (ImageView) findViewById(R.id.btn_back_ModifyNicknameActivity);
        saveButton = (TextView) findViewById(R.id.save_nickname);
        saveButton.setEnabled(false);
        saveButton.setTextColor(getResources().getColor(R.color.letv_color_999999));

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nickNameEdit.setOnClickListener(this);
        nickNameEdit.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                nickNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                // Returning false lets the view run its own touch handling after the input type is
                // switched.
                return false;
            }
        });
    }

    /**
     * 此启动方式不带SHORTCUTMODIFY值；快捷方式启动时可传入SHORTCUTMODIFY布尔值以作区分
     * 
     * @param nickName
     * @param uid
     * @param context
     */
    public static void start(String nickName, String uid, Activity context) {
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NICKNAME", nickName);
        bundle.putString("UID", uid);
        intent.putExtras(bundle);
        // Request code 0; a non-shortcut save that succeeds returns result code 4096 to this
        // caller.
        context.startActivityForResult(intent, 0);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("UID");
        nickNameEdit.setText(bundle.getString("NICKNAME"));
        // The watcher is added after setText, so the prefilled nickname does not enable save or
        // count as a change.
        nickNameEdit.addTextChangedListener(new NickNameWatcher());
        if (bundle.containsKey("SHORTCUTMODIFY")) {
            shortcutModify = bundle.getBoolean("SHORTCUTMODIFY");
        }
    }

    /**
     * 保存昵称
     */
    private void saveNickName() {
        ToastUtils.hideKeyboard(this);
        nickNameEdit.setInputType(InputType.TYPE_NULL);
        // Defaults to the empty-name message; only the invalid-name branch replaces it.
        int id = R.string.personalinfo_head_nickname_cannot_empty;
        if (TextUtils.isEmpty(nickNameEdit.getText())) {
            // An empty field gets text input back so the user can type right away; the toast below
            // is still shown.
            nickNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (!PhoneUtils.isUsernameValid(nickNameEdit.getText().toString().trim())) {
            id = R.string.input_right_nickname;
        } else {
            // 更新用户昵称
            updateNickName();
            // Returns early so no toast is shown while the request is pending.
            return;
        }
        ToastUtils.showToast(this, id);
    }

    private void handleBack() {
        // With no edits, leaving is immediate; otherwise the dialog's confirm tries to save and
        // its cancel leaves.
        if (nickNameChanged) {
            new CommonDialog(ModifyNickNameActivity.this).init()
                    .setTitle(getString(R.string.nicknamechange_prompt_dialog_title))
                    .setContent(getString(R.string.nicknamechange_prompt_dialog_content))
                    .setPositiveText(getString(R.string.nicknamechange_prompt_dialog_yesbutton))
                    .setListener(new DialogClickListener() {

                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            saveNickName();
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    // 更新用户昵称
    private void updateNickName() {
        // When offline, no request is sent and the screen stays open.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(this, R.string.net_no);
            return;
        }

        // Sends the untrimmed text, while the validity check used the trimmed value.
        LoginApi.getInstance().updateUserNickName(uid, nickNameEdit.getText().toString(),
                new NoOpResponseListener<UpdateUserInfoBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean response, UrlConfigBean url, VolleyResponse.NetworkResponseState state) {
                        switch (state) {
                        case SUCCESS:
                            Logger.log("updateNickName success ");

                            if (shortcutModify) {// 通过快捷方式进行的修改
                                // Passes the trimmed text that NickNameWatcher stored last, not
                                // the text that was sent.
                                NickNameNotifier.getInstance().notifyNickNameChanged(nickName, uid);
                                finish();
                            } else {
                                // 显示个人资料
                                LoginPrefs prefs = LoginPrefs.getInstance();
                                PersonalInfoActivity.start2(ModifyNickNameActivity.this, uid, prefs.getSsoToken());
                                // 4096 tells the caller that started this screen through start()
                                // that the save succeeded.
                                setResult(4096);
                                finish();
                            }
                            break;
                        // Any state other than SUCCESS gives text input back and shows the
                        // no-network toast.
                        default:
                            nickNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                            ToastUtils.showToast(ModifyNickNameActivity.this, R.string.net_no);
                            break;
                        }

                    }
                });

    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            handleBack();
        } else if (view == nickNameEdit) {
            nickNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (view == saveButton) {
            saveNickName();
        }
    }

    class NickNameWatcher implements TextWatcher {

        @Override
        @SuppressLint("ResourceAsColor")
        public void afterTextChanged(Editable editable) {
            // Stored trimmed; used only for the shortcut notification after a successful save.
            nickName = nickNameEdit.getText().toString().trim();
            saveButton.setEnabled(true);
            // Blue marks save as enabled, replacing the grey set in initViews.
            saveButton.setTextColor(getResources().getColor(R.color.letv_color_00a0e9));
            nickNameChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nick_name_activity);
        initViews();
        // Must run after initViews, because it writes into nickNameEdit.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the screen drops its input method views as it goes away.
        PhoneUtils.clearInputMethodViews(this);

        // Cancels any pending nickname update, so its callback cannot run after the screen is
        // destroyed.
        VolleyManager.getInstance().cancelAll("updateUserNickName");
    }

    /**
     * 设置返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            // Returning true eats the back key, so handleBack alone decides whether the screen
            // closes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Runs the account-and-password login screen and the other ways to sign in that it offers, and
 * hands the signed-in user back to whoever started it. onCreate wraps the layout in a loading
 * container and then calls initViews, which finds the views, sets up the optional third-party,
 * one-step and device-account logins, wires the listeners and asks for permissions. A login button
 * tap checks the network and password, shows the in-button spinner and calls doLogin. The server
 * reply is then either passed on through the callback manager or sent to handleLoginError. Results
 * from launched screens come back through onActivityResult, keyed by result code. The fields
 * account, password, captchaCode and captchaToken are shared state: the text watcher and captcha
 * paths write them, and doLogin reads them.
 */
package com.letv.loginsdk.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenromex.login.network.ApiCallback;
import com.zenromex.login.network.ApiError;
import com.zenromex.login.network.ZenromexNetworkManager;
import com.zenromex.login.network.ResponseFailureState;
import com.zenromex.login.network.api.ImageCallback;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.CountryAreaBeanList;
import com.zenromex.login.network.bean.PersonalInfoBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.ImageLoader;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.ZenroMexLoginSdkFactory;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.ChooseCountryAreaActivity;
import com.letv.loginsdk.activity.LetvRegisterActivity;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.letv.loginsdk.activity.webview.WebViewNavigator;
import com.letv.loginsdk.callback.DialogClickListener;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.config.LoginConfig;
import com.letv.loginsdk.util.LoginSdkConfig;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.view.ClearEditText;
import com.letv.loginsdk.view.CommonDialog;
import com.letv.loginsdk.view.EmailAutoCompleteTextView;
import com.letv.loginsdk.view.OneStepLoginView;
import com.letv.loginsdk.view.PublicLoadLayout;
import com.letv.loginsdk.view.VerificationCodeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录窗口
 */
public class LetvLoginActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    /**
     * Runtime permissions requested together by checkPermissions. Only READ_PHONE_STATE being
     * granted triggers a reload of the saved account, both there and in
     * onRequestPermissionsResult.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest
            .permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
            .WRITE_EXTERNAL_STORAGE};

    private ImageView backImage, closeImage, topIcon, passwordToggleImage, captchaPicture;

    private TextView smsLoginText, registerText, forgetPasswordText, thirdPartLoginText, loginPaddingText;

    private Button loginButton;

    private RelativeLayout phoneCodeLayout, loadingLayout;

    private EmailAutoCompleteTextView accountEdit;

    private ClearEditText passwordEdit, captchaEdit;

    private PublicLoadLayout loadLayout;

    private TextView loginNumberLine;

    private TextView passwordLine;

    private ImageView loginNumberImage;

    private ImageView passwordImage;

    private ImageView captchaIcon;

    private ImageView phoneCodeImage;

    /**
     * Default flag image for the phone prefix selector. initListeners overwrites it with the
     * current region's image, and a country picker result can overwrite it again. It is passed to
     * ChooseCountryAreaActivity when that screen is opened.
     */
    private String countryImageUrl = "http://images.example/lc03_iscms/201512/29/17/52/d4e21d23a37843af9ecca4d501e71649.png"; //国家区域图片

    /**
     * Dialling prefix that buildAccountName strips from and prepends to phone accounts. It starts
     * as "86", is replaced in initListeners by PhoneUtils.getCurrentCountryArea(), and can be
     * replaced again by the COUNTRYCODE extra in onActivityResult.
     */
    private String countryCode = "86"; //国家区域编码

    /**
     * account, password and captchaCode are rewritten from the trimmed edit texts on every text
     * change by LoginTextWatcher. The captcha dialog can also overwrite captchaCode and
     * captchaToken before doLogin sends them. buildAccountName reassigns account in place.
     */
    private String account, password, captchaCode = null, captchaToken;

    /**
     * Toggled on each tap of the eye icon. true means the password is shown as plain text.
     */
    private boolean passwordVisible = false;

    private OneStepLoginView oneStepLoginView;

    private CoolpadLoginHelper coolpadLogin;

    /**
     * Stays null when guest login is disabled in LoginConfig, so every use outside the click
     * handler checks for null first.
     */
    private BaseLoginWindow thirdPartyPopup;
    /**
     * Created on the first 1035 error and reused while it is showing. Later 1035 errors only
     * refresh its captcha, and a successful doLogin dismisses it.
     */
    private VerificationCodeDialog captchaDialog;

    /**
     * 启动登录窗口
     */
    public static void start(Activity activity) {
        // The request code comes from LoginCallbackManager, so the caller's onActivityResult can
        // match it. This activity finishes with result 250 plus a "userBean" extra on success, and
        // with 256 when the back icon is tapped.
        activity.startActivityForResult(new Intent(activity, LetvLoginActivity.class), LoginCallbackManager.getInstance().getRequestCode());
    }

    /**
     * 确认登录成功
     */
    private void handleLoginSuccess(UserBean userBean) {
        // Packs the user into the result intent under "userBean" and reports LOGINSUCCESS to the
        // registered callback if there is one. It then toasts and finishes. It is used for the
        // third-party, stored-token and device-account paths, while doLogin's success goes through
        // notifyLoginSuccess instead.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userBean", userBean);
        intent.putExtras(bundle);
        setResult(250, intent);
        LoginSuccessCallBack callback = LoginCallbackManager.getInstance().getLoginSuccessCallBack();
        if (callback != null) {
            callback.onLoginResult(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, userBean);
        }
        ToastUtils.showToast(this, getString(R.string.login_success));
        finish();
    }

    /**
     * 处理登录失败
     */
    private void handleLoginError(ApiError error) {
        // Every server-side failure is reported as an event with the error code appended, even
        // when it has no message. Errors with an empty message are reported and nothing else: no
        // dialog, no toast.
        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_result_other_" + error.getErrorCode());
        if (!TextUtils.isEmpty(error.getMessage())) {
            // The first 1035 locks the login button and opens a captcha dialog. Confirming stores
            // the entered code and token and retries doLogin, and dismissing restores the button
            // through hideLoggingIn. A 1035 that arrives while the dialog is still open takes the
            // else branch: it refreshes the captcha image and falls through to toast the server
            // message.
            if (error.getErrorCode() == 1035) { // 需要显示验证码
                loginButton.setEnabled(false);
                loginButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
                loginButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
                if (captchaDialog == null || !captchaDialog.isShowing()) {
                    captchaDialog = new VerificationCodeDialog(LetvLoginActivity.this, new VerificationCodeDialog.OnVerifyListener() {
                        @Override
                        public void onConfirm(String captchaCode, String token) {
                            LetvLoginActivity.this.captchaCode = captchaCode;
                            LetvLoginActivity.this.captchaToken = token;
                            doLogin();
                        }
                    });
                    captchaDialog.show();
                    captchaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideLoggingIn();
                        }
                    });
                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_captcha");
                    // Returning here skips the generic toast at the end, so the first captcha
                    // prompt shows only the dialog.
                    return;
                } else {
                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_result_captchawrong");
                    captchaDialog.refreshCaptcha();
                    if (TextUtils.isEmpty(error.getMessage())) {
                        ToastUtils.showToast(this, R.string.login_rightvf_hint_text);
                        return;
                    }
                }
            } else if (error.getErrorCode() == 1003) {
                // A 1003 shows the dialog that offers the find-password web page instead of a
                // toast.
                showAccountFrozenDialog();
                return;
            } else if (error.getErrorCode() == 1114) {
                // A 1114 offers to switch to SMS login with the typed account. Any other code with
                // a message falls through to a toast of that message.
                showMessageLoginDialog();
                return;
            }
            ToastUtils.showToast(this, error.getMessage());
        }
    }

    /**
     * 加载个人信息
     */
    private void loadPersonalInfo(String uid, final String ssoToken) {
        // Builds a UserBean from the profile fetched for uid, attaches the given token, and
        // finishes through handleLoginSuccess. The token is saved to LoginPrefs only if it is
        // non-empty. Only a SUCCESS cache state is handled: any other state does nothing, and a
        // SUCCESS with a null body shows the no-network toast.
        LoginApi.getInstance().getUserInfoByUid(uid, new NoOpResponseListener<PersonalInfoBean>() {

            @Override
            public void onCacheResponse(VolleyRequest<PersonalInfoBean> request,
                                        PersonalInfoBean response,
                                        UrlConfigBean urlConfig,
                                        VolleyResponse.CacheResponseState state) {
                if (state == VolleyResponse.CacheResponseState.SUCCESS) {
                    if (response != null) {
                        Logger.log("QRS", "superID" + "  " + "username" + response.getUsername());
                        UserBean user = new UserBean();
                        user.setUsername(response.getUsername());
                        user.setUid(response.getUid());
                        user.setStatus(response.getStatus());
                        user.setPicture(response.getPicture());
                        user.setPicture200x200(response.getPicture200x200());
                        user.setPicture70x70(response.getPicture70x70());
                        user.setPicture50x50(response.getPicture50x50());
                        user.setNickname(response.getNickname());
                        user.setMobile(response.getMobile());
                        user.setEmail(response.getEmail());
                        user.setSsoTK(ssoToken);
                        if (!TextUtils.isEmpty(ssoToken)) {
                            LoginPrefs.getInstance().setSsoToken(ssoToken);
                        }
                        handleLoginSuccess(user);
                    } else {
                        ToastUtils.showToast(LetvLoginActivity.this, R.string.net_no);
                    }
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Must exist before initCoolpadLogin runs below. The activity also registers with the
        // callback manager here, which onDestroy undoes with clear().
        coolpadLogin = new CoolpadLoginHelper();
        LoginCallbackManager.getInstance().register(this);
        passwordToggleImage = (ImageView) findViewById(R.id.plaintext_imageview);
        captchaPicture = (ImageView) findViewById(R.id.vc_image);
        thirdPartLoginText = (TextView) findViewById(R.id.third_part_login);
        loginPaddingText = (TextView) findViewById(R.id.login_padding_tv);
        smsLoginText = (TextView) findViewById(R.id.notevflogin_textView);
        registerText = (TextView) findViewById(R.id.register_now_textView);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password_textView);
        loginButton = (Button) findViewById(R.id.login_button);
        topIcon = (ImageView) findViewById(R.id.top_icon);
        accountEdit = (EmailAutoCompleteTextView) findViewById(R.id.account_edittext);
        backImage = (ImageView) findViewById(R.id.imageView_loginActivity_Back);
        closeImage = (ImageView) findViewById(R.id.imageView_loginActivity_Close);
        phoneCodeLayout = (RelativeLayout) findViewById(R.id.phone_code_relativelayout);
        phoneCodeImage = (ImageView) findViewById(R.id.phone_code_imageview);
        passwordEdit = (ClearEditText) findViewById(R.id.password_edittext);
        captchaEdit = (ClearEditText) findViewById(R.id.getvfCode_edittext);
        loginNumberLine = (TextView) findViewById(R.id.login_number_line_tv);
        passwordLine = (TextView) findViewById(R.id.password_line_tv);
        loginNumberImage = (ImageView) findViewById(R.id.login_number_imageview);
        passwordImage = (ImageView) findViewById(R.id.password_imageview);
        captchaIcon = (ImageView) findViewById(R.id.getvfCode_imageview);
        loadingLayout = (RelativeLayout) findViewById(R.id.button_loading_layout);
        // These calls must come after findViewById. The two login setups that show the loading
        // layout also rely on loadLayout, which onCreate assigns before calling initViews.
        initThirdPartyLogin();
        initOneStepLogin();
        initCoolpadLogin();
        initListeners();
        // Runs last because loadSavedAccount writes into accountEdit and phoneCodeLayout, which
        // must already be found.
        checkPermissions();
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // The button starts disabled with the dimmed background. LoginTextWatcher enables it once
        // both account and password are non-empty.
        loginButton.setEnabled(false);
        loginButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
        // Outside the CN region, the SMS login entry and its divider lines are hidden.
        if (!PhoneUtils.isCnCountry()) {
            smsLoginText.setVisibility(View.GONE);
            findViewById(R.id.one_step_login_line).setVisibility(View.GONE);
            findViewById(R.id.quick_login_line).setVisibility(View.GONE);
        }
        topIcon.setImageResource(LoginSdkConfig.getInstance().getLogoResId());
        // Drops an insertion only when the inserted text is exactly one space, by returning an
        // empty string. Returning null accepts any other input unchanged.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        }});
        // Password fields can switch to a monospace face, so the face is set to keep the font the
        // same as the other inputs.
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        backImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        passwordToggleImage.setOnClickListener(this);
        captchaPicture.setOnClickListener(this);
        thirdPartLoginText.setOnClickListener(this);
        smsLoginText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        phoneCodeLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // One watcher per field, but each one re-reads all three fields. So the shared fields and
        // button state are always recomputed from the full form, whichever field changed.
        accountEdit.addTextChangedListener(new LoginTextWatcher());
        passwordEdit.addTextChangedListener(new LoginTextWatcher());
        captchaEdit.addTextChangedListener(new LoginTextWatcher());
        // The current region replaces the default code and flag URL. Its flag bitmap is applied
        // only if loading returns non-null, so a failed load keeps whatever image the layout
        // shows.
        CountryAreaBeanList.CountryAreaBean countryAreaBean = PhoneUtils.getCurrentCountryArea();
        countryCode = countryAreaBean.getCountryAreaId();
        countryImageUrl = countryAreaBean.getCountryAreaImage();
        ImageLoader.getInstance().loadImage(countryAreaBean.getCountryAreaImage(), new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    phoneCodeImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 动态申请权限
     */
    private void checkPermissions() {
        // Nothing is requested and no saved account is loaded for the US region. Below API 23 the
        // permissions are granted at install time, so the saved account is loaded straight away.
        if (!PhoneUtils.isUsCountry()) {
            // 6.0以上需要动态添加
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                // Missing permissions are collected for one request. Each permission that is
                // already granted re-checks READ_PHONE_STATE and reloads the saved account, so the
                // reload can run several times. It only sets the same text and icons again.
                for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++) {
                    if (!PhoneUtils.hasPermission(getApplicationContext(), REQUIRED_PERMISSIONS[i])) {
                        permissionList.add(REQUIRED_PERMISSIONS[i]);
                    } else {
                        if (PhoneUtils.hasPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                            loadSavedAccount();
                        }
                    }
                }
                // Request code 111 is not checked in onRequestPermissionsResult, which looks only
                // at the permission names.
                if (permissionList.size() != 0) {
                    ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList
                                    .size()]),
                            111);
                }
            } else {
                loadSavedAccount();
            }
        }
    }

    /**
     * 初始化第三方登录
     */
    private void initThirdPartyLogin() {
        // With guest login off, the entry is hidden and thirdPartyPopup stays null. The click
        // handler can only reach it through the now-hidden view.
        if (!LoginConfig.guestLoginEnabled) {
            thirdPartLoginText.setVisibility(View.GONE);
            return;
        }
        // The CN region gets one popup type and every other region gets the overseas one. Both
        // share the listener contract used below.
        thirdPartyPopup = PhoneUtils.isCnCountry() ? new ThirdChinaLoginWindow(this) : new
                ThirdOverseasLoginWindow(this);
        thirdPartyPopup.setListener(new BaseLoginWindow.LoginWindowListener() {
            @Override
            public void onStart() {
                loadLayout.show(true, getString(R.string.button_loading_text));
            }

            @Override
            public void onSuccess(String uid, String token) {
                // A third-party login yields only a uid and token, so the full profile is fetched
                // before the activity finishes.
                loadPersonalInfo(uid, token);
            }

            @Override
            public void onDismiss() {
                // loginPaddingText is made visible when the popup opens. Both dismiss callbacks
                // hide it again.
                loginPaddingText.setVisibility(View.GONE);
            }

            @Override
            public void onEnd() {
                loadLayout.hide();
            }
        });
        thirdPartyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                loginPaddingText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化一键登录
     */
    private void initOneStepLogin() {
        oneStepLoginView = (OneStepLoginView) findViewById(R.id.one_step_login_tv);
        // One-step login is offered only in the CN region and only when the SDK config reports a
        // bound phone. Otherwise the view and its divider are hidden, though the view object is
        // still kept for the release and stop calls.
        if (PhoneUtils.isCnCountry() && LoginSdkConfig.getInstance().isPhoneBound()) {
            oneStepLoginView.setOneStepLoginCallback(new OneStepLoginView.OneStepLoginCallback() {
                @Override
                public void onStart() {
                    loadLayout.show(true, getString(R.string.login_activity_loading));
                }

                @Override
                public void onEnd() {
                    loadLayout.hide();
                }
            });
        } else {
            oneStepLoginView.setVisibility(View.GONE);
            findViewById(R.id.one_step_login_line).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 Coolpad 登录
     */
    private void initCoolpadLogin() {
        // The loading overlay is shown before init. It is hidden only by onCancel, by onStop, or
        // when handleLoginSuccess finishes the activity.
        if (coolpadLogin.isCoolpadLoginEnabled()) {
            loadLayout.show(true, getString(R.string.coolpad_loading));
            coolpadLogin.init(this);
            coolpadLogin.setLoginCallback(new CoolpadLoginHelper.LoginCallback() {
                @Override
                public void onCancel() {
                    loadLayout.hide();
                }

                @Override
                public void onUserInfoLoaded(UserBean bean) {
                    handleLoginSuccess(bean);
                }
            });
        }
    }

    /**
     * 获取之前登录记录
     */
    private void loadSavedAccount() {
        // Loads the stored account with its country prefix already removed by PhoneUtils. If one
        // exists, it fills the field and shows the prefix selector with the active icon, much as
        // the text watcher would for numeric input.
        String account = PhoneUtils.stripCountryCode(getApplicationContext());
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            phoneCodeLayout.setVisibility(View.VISIBLE);
            loginNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_account_input));
        }
    }

    /**
     * Clears the label so the spinner in loadingLayout shows in place of the text, and disables
     * the button to block a second submit while the request runs.
     */
    private void showLoggingIn() {
        loginButton.setText("");
        loadingLayout.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
    }

    /**
     * Restores the label and re-enables the button unconditionally. It is called from both request
     * callbacks and from the captcha dialog's dismiss listener.
     */
    private void hideLoggingIn() {
        loginButton.setText(R.string.phone_login);
        loadingLayout.setVisibility(View.GONE);
        loginButton.setEnabled(true);
    }

    private void doLogin() {
        // Sends the normalised account with the shared password and captcha fields. captchaCode
        // can come from the captcha edit text or from the dialog, whichever wrote it last. Network
        // failures toast the no-network text, server errors go to handleLoginError, and any other
        // failure state toasts a generic failure.
        ZenromexNetworkManager.getInstance().login(buildAccountName(), password, captchaCode, captchaToken, new
                ApiCallback<UserBean>() {
                    @Override
                    public void onError(ResponseFailureState failureState, ApiError error) {
                        hideLoggingIn();
                        switch (failureState) {
                            case NETWORK_ERROR:
                            case NETWORK_NOT_AVAILABLE:
                                ToastUtils.showToast(LetvLoginActivity.this, R.string.net_no);
                                break;
                            case SERVER_RESPONSE_ERROR:
                                handleLoginError(error);
                                break;
                            default:
                                ToastUtils.showToast(LetvLoginActivity.this, R.string.login_fail);
                        }
                    }

                    @Override
                    public void onSuccess(UserBean userBean) {
                        hideLoggingIn();
                        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_result_loginsuccess");
                        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "page_login_result_captcharight");
                        // The success toast appears here only when email login is enabled.
                        ToastUtils.showToastIf(LetvLoginActivity.this, R.string.login_success, LoginConfig.emailLoginEnabled);
                        // The password is attached to the returned user before it is passed on.
                        // The activity itself does not finish here.
                        userBean.setPw(password);
                        LoginCallbackManager.getInstance().notifyLoginSuccess(userBean);
                        // Dismissing the captcha dialog also fires its dismiss listener, which
                        // calls hideLoggingIn again.
                        if (captchaDialog != null) {
                            captchaDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * @return 校正用户名
     */
    private String buildAccountName() {
        // Normalises account in place and returns the name to send. Emails pass unchanged. For
        // phone numbers, a local prefix or a "+"-prefix is removed and then countryCode is put
        // back in front, except for "0086", which is sent with no prefix. With countryCode "86":
        // "86123", "+86123" and "123" all yield "86123". With "0086": "0086123" yields "123".
        int size = countryCode.length();
        // zoneCode is countryCode without its leading zeros. "0086" gives "86", "0020" gives "20",
        // and "86" stays "86". It is only used to match a leading "+".
        String zoneCode = countryCode.replaceFirst("^0+", "");
        // The first branch applies only to plain digits that start with the code as stored. A "+"
        // entry is handled by the second branch against zoneCode instead.
        if (!account.contains("@") && !account.startsWith("+") && account.startsWith(countryCode)) {
            account = account.substring(size);
        } else if (account.startsWith("+" + zoneCode)) {
            account = account.substring(zoneCode.length() + 1);
        }
        return account.contains("@") ? account : (countryCode.equals("0086") ? "" : countryCode) + account;
    }

    /**
     * 帐号冻结
     */
    private void showAccountFrozenDialog() {
        // Shows the frozen-account prompt. Its confirm button opens the find-password web page,
        // and no cancel handling is added.
        new CommonDialog(this).init().setTitle(getString(R.string.account_freeze_prompt_dialog_title)).setContent
                (getString(R.string.account_freeze_prompt_dialog_content))
                .setPositiveText(getString(R.string.account_freeze_prompt_dialog_Yesbutton)).setListener(new
                DialogClickListener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                WebViewNavigator.openFindPassword(LetvLoginActivity.this);
            }
        });
    }

    /**
     * @return 校验密码
     */
    private boolean checkPasswordValid() {
        // The rule comes from PhoneUtils.isPasswordValid. On failure the user gets a toast, a red
        // underline and focus on the field, and the click handler returns before the spinner or
        // the request starts.
        if (!PhoneUtils.isPasswordValid(password)) {
            ToastUtils.showToast(this, getString(R.string.login_password_hintpass_text));
            passwordLine.setBackgroundResource(android.R.color.holo_red_light);
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 显示短信登录对话框
     */
    private void showMessageLoginDialog() {
        // Confirming opens SMS login with the account as currently held. buildAccountName may
        // already have stripped it for the request. Cancelling counts as a failed login and only
        // toasts.
        new CommonDialog(this).init().setContent(getString(R.string.login_to_messagelogin)).setListener(new
                DialogClickListener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                MessageLoginActivity.launchWithPhone(LetvLoginActivity.this, account);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                ToastUtils.showToast(LetvLoginActivity.this, R.string.login_fail);
            }
        });
    }

    /**
     * 刷新验证码
     */
    private void refreshCaptcha() {
        // Without a network, no captcha request is sent. Otherwise the new image replaces the old
        // one, and the cookie returned with it becomes captchaToken for the next doLogin.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(this, R.string.net_no);
            return;
        }
        LoginApi.getInstance().getCaptcha(new ImageCallback() {

            @Override
            public void onImage(Bitmap image, String cookie) {
                captchaPicture.setImageBitmap(image);
                captchaPicture.setScaleType(ImageView.ScaleType.FIT_START);
                captchaToken = cookie;
            }
        });
    }

    /**
     * The third-party popup sees every result first, so its own sign-in flows can finish. The
     * result codes are then handled in turn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("TU login success onActivityResult resultCode ==" + resultCode + " data == " + data);
        if (thirdPartyPopup != null) {
            thirdPartyPopup.onActivityResult(requestCode, resultCode, data);
        }
        // A 0x2000 result carries the chosen country's flag URL and code under "IMAGEDATA" and
        // "COUNTRYCODE". data is used without a null check.
        if (resultCode == 0x2000) {
            Bundle bundle = data.getExtras();
            countryImageUrl = bundle.getString("IMAGEDATA");
            countryCode = bundle.getString("COUNTRYCODE");
            ImageLoader.getInstance().loadImage(countryImageUrl, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        phoneCodeImage.setImageBitmap(bitmap);
                    }
                }
            });
        }
        // A 250 from a child screen means a login completed there. The user is passed to the
        // callback and the same result is forwarded up, so the original caller sees the result
        // just as if this screen had succeeded.
        if (resultCode == 250) {
            Logger.log("TU login success onActivityResult ======== ");
            LoginSuccessCallBack callback = LoginCallbackManager.getInstance().getLoginSuccessCallBack();
            if (callback != null) {
                callback.onLoginResult(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, (UserBean) data
                        .getExtras().get("userBean"));
            }
            setResult(250, data);
            finish();
        } else if (resultCode == 257) {
            if (!TextUtils.isEmpty(LoginPrefs.getInstance().getUid()) && !TextUtils.isEmpty(LoginPrefs.getInstance()
                    .getSsoToken())) {
                loadPersonalInfo(LoginPrefs.getInstance().getUid(), LoginPrefs.getInstance().getSsoToken());
            }
        } else if (resultCode == 258) {
            if (LoginSdkConfig.getInstance().getBindPhoneState() == ZenroMexLoginSdkFactory.BindPhoneEnum
                    .COMPULSION_BIND_PHONE) {
                WebViewNavigator.openBindPhone(this, LoginPrefs.getInstance().getSsoToken());
            } else if (!TextUtils.isEmpty(LoginPrefs.getInstance().getUid()) && !TextUtils.isEmpty(LoginPrefs
                    .getInstance().getSsoToken())) {
                loadPersonalInfo(LoginPrefs.getInstance().getUid(), LoginPrefs.getInstance().getSsoToken());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back reports LOGINFAILURE with a null user and returns 256. The close icon only
        // finishes, without invoking the callback or setting a result.
        if (id == R.id.imageView_loginActivity_Back) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_close");
            LoginSuccessCallBack callback = LoginCallbackManager.getInstance().getLoginSuccessCallBack();
            if (callback != null) {
                callback.onLoginResult(LoginSuccessCallBack.LoginSuccessState.LOGINFAILURE, null);
            }
            setResult(256);
            finish();
        } else if (id == R.id.imageView_loginActivity_Close) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_close");
            finish();
        } else if (id == R.id.plaintext_imageview) {
            // Each tap flips between plain and masked text. The cursor is then moved to the end,
            // because changing the transformation method would otherwise leave it at the start.
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                passwordToggleImage.setImageResource(R.drawable.letvloginsdk_eye_light);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordToggleImage.setImageResource(R.drawable.letvloginsdk_eye_default);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            Editable editable = passwordEdit.getText();
            Selection.setSelection(editable, editable.length());
        } else if (id == R.id.vc_image) {
            refreshCaptcha();
        } else if (id == R.id.notevflogin_textView) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_SMSlogin");
            MessageLoginActivity.launch(this);
        } else if (id == R.id.register_now_textView) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_signup");
            LetvRegisterActivity.start(this, false);
        } else if (id == R.id.forget_password_textView) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_resetpassword");
            WebViewNavigator.openFindPassword(this);
        } else if (v == phoneCodeLayout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(this, R.string.net_no);
                return;
            }
            ChooseCountryAreaActivity.start(this, countryImageUrl);
        } else if (id == R.id.login_button) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_login");
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(this, R.string.net_no);
                return;
            }
            if (!checkPasswordValid()) return;
            showLoggingIn();
            doLogin();
        } else if (id == R.id.third_part_login) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_click_thirdpart");
            loginPaddingText.setVisibility(View.VISIBLE);
            // Anchored to the root loading layout at the bottom of the window. This branch expects
            // thirdPartyPopup to be non-null, which holds only when guest login is enabled.
            thirdPartyPopup.showAtLocation(loadLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading wrapper becomes the content view and must be assigned before initViews,
        // because several login setups call show and hide on it.
        loadLayout = PublicLoadLayout.create(this, R.layout.letv_login_activity);
        setContentView(loadLayout);
        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_login_PV");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device-account helper is released only when it was enabled, which is the same check
        // that decided whether it was initialised.
        if (coolpadLogin != null && coolpadLogin.isCoolpadLoginEnabled()) {
            coolpadLogin.release(this);
        }
        // Clearing the callback manager and the cached toast keeps them from holding this finished
        // activity.
        LoginCallbackManager.getInstance().clear();
        ToastUtils.toast = null;
        oneStepLoginView.release();
        if (thirdPartyPopup != null) {
            thirdPartyPopup.release();
        }
        PhoneUtils.clearInputMethodViews(this);
        // Each pending request of the listed tags is cancelled, so no callback arrives on the
        // destroyed activity's views.
        VolleyManager.getInstance().cancelAll("login");
        VolleyManager.getInstance().cancelAll("getCaptcha");
        VolleyManager.getInstance().cancelAll("getUserInfoByUid");
        VolleyManager.getInstance().cancelAll("checkThirdUserHasBindLetv");
        VolleyManager.getInstance().cancelAll("createQuickLogin");
        VolleyManager.getInstance().cancelAll("sinaLogin");
        VolleyManager.getInstance().cancelAll("qqLogin");
        VolleyManager.getInstance().cancelAll("googleLogin");
        VolleyManager.getInstance().cancelAll("facebookLogin");
        VolleyManager.getInstance().cancelAll("weChatLogin");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the permission name is checked, not the request code. A granted READ_PHONE_STATE
        // reloads the saved account, and other outcomes cause no action.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    loadSavedAccount();
                }
            } else {
                int grantResult = grantResults[i];
            }
        }
    }

    /**
     * Shared by all three input fields. afterTextChanged recomputes the shared credential fields,
     * the icons and the button state from the current text of all of them.
     */
    class LoginTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @SuppressLint("ResourceAsColor")
        @Override
        public void afterTextChanged(Editable s) {
            // Values are trimmed, so an input made only of spaces counts as empty and keeps the
            // button disabled.
            account = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            captchaCode = captchaEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(account)) {
                loginNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_account_input));
                // The prefix selector is shown for all-digit input, for a lone "+", and for "+"
                // followed by digits. For example "+", "+86" and "123" show it, while "a1" or
                // "1@x" hide it. substring(0, 1) is reached only when account is non-empty.
                if (PhoneUtils.isNumeric(account) || ("+".equals(account
                        .substring(0, 1)) && (account.length() == 1 ||
                        PhoneUtils.isNumeric(account.substring(1))))) {
                    phoneCodeLayout.setVisibility(View.VISIBLE);
                } else {
                    phoneCodeLayout.setVisibility(View.GONE);
                }
            } else {
                loginNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_account));
                phoneCodeLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(password)) {
                passwordImage.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_password_input));
            } else {
                passwordImage.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_password));
            }
            if (!TextUtils.isEmpty(captchaCode)) {
                captchaIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .letvloginsdk_verificationcode_imageview_input));
            } else {
                captchaIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .letvloginsdk_verificationcode_imageview));
            }
            // Both fields filled resets the underlines to grey, which clears the red mark from a
            // failed password check, and enables the button. The captcha text does not affect the
            // button.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                loginNumberLine.setBackgroundResource(R.color.letv_color_b7b7b7);
                passwordLine.setBackgroundResource(R.color.letv_color_b7b7b7);
                setLoginButtonEnabled();
            } else {
                setLoginButtonDisabled();
            }
        }

        /**
         * Disabled styling uses the same drawable and pale text colour as the initial and
         * captcha-pending states.
         */
        private void setLoginButtonDisabled() {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
            loginButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
        }

        private void setLoginButtonEnabled() {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
            loginButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
        }
    }

    @Override
    protected void onResume() {
        // Makes the one-step view tappable again when the screen returns to the foreground.
        super.onResume();
        Logger.log("testuser","LetvLoginActivity onResume");
        if(oneStepLoginView != null){
            oneStepLoginView.setClickable(true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("testuser","LetvLoginSdkActivity onStop");
        // Stops the one-step view's work and hides any loading overlay when the screen is no
        // longer visible, so a returning user does not see a stale spinner.
        oneStepLoginView.stop();
        loadLayout.hide();
    }
}

/*
 * Collects a phone number for SMS quick login, asks the server whether it is registered, and then
 * either requests an SMS code and opens the code-entry screen or opens the registration password
 * screen. onCreate builds the views, initData sets the current country area, prefills the number
 * and requests runtime permissions, and the Next button drives checkMobileExit followed by
 * sendAuthCode. countryCode and countryImageUrl are shared state: they are set at start and
 * replaced when the area picker returns. The send-code request and the next screens get
 * countryCode plus the stripped number, with no prefix for "0086". The registration check sends
 * the stripped number alone. A child result of 250 is passed to the login callback, and this
 * screen closes with the same result.
 */
package com.letv.loginsdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.AgreementBean;
import com.zenromex.login.network.bean.ChechMobBean;
import com.zenromex.login.network.bean.ClientSendCodeBean;
import com.zenromex.login.network.bean.CountryAreaBeanList;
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
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.webview.WebViewNavigator;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.util.LoginSdkConfig;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.view.ClearEditText;
import com.letv.loginsdk.view.VerificationCodeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷登录界面
 */
public class MessageLoginActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener {

    /**
     * 手机号
     */
    private String accountName;
    /**
     * 手机号码前缀图片
     */
    private ImageView phoneCodeImage;

    /**
     * Tapping this row opens the country-area picker; onActivityResult reads the new area from a
     * resultCode 8192 result.
     */
    private RelativeLayout phoneCodeLayout;
    /**
     * 当前选中地区的countryAreaID
     */
    private String countryCode = "0086";
    /**
     * 手机号输入框
     */
    private ClearEditText phoneEditText;
    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * Close finishes the screen without the click statistics event that the back button reports.
     */
    private ImageView closeButton;

    /**
     * Shows the logo resource from LoginSdkConfig, which is set near the end of initData.
     */
    private ImageView topIcon;
    /**
     * 下一步按钮
     */
    private Button nextStepButton;

    /**
     * 服务协议
     */
    private TextView serviceAgreementText;

    /**
     * initData replaces this with the current area's image, and onActivityResult replaces it
     * again. The current value is handed to ChooseCountryAreaActivity.start when the picker opens.
     */
    private String countryImageUrl = "http://images.example/lc03_iscms/201512/29/17/52/d4e21d23a37843af9ecca4d501e71649.png";
    /**
     * 是否是验证码错误重试，true为是，第一次请求或者非1037错误码 为false
     */
    private boolean captchaRetry = false;
    /**
     * 弹框输入的验证码
     */
    private String captchaCode;
    /**
     * 弹框返回的验证码token
     */
    private String captchaToken;
    /**
     * 输入验证码次数
     */
    private int captchaAttempts = 0;
    /**
     * 输入验证码的弹框
     */
    private VerificationCodeDialog captchaDialog;

    /**
     * Overlay shown while a request runs. The Next button's text is cleared while it is visible
     * and set back to next_step when it is hidden.
     */
    private RelativeLayout loadingLayout;

    /**
     * Underline under the phone field. validatePhone paints it red on empty input, and the text
     * watcher returns it to the normal colour once text is typed.
     */
    private TextView phoneNumberLine;

    /**
     * 手机号前面的手机图标
     */
    private ImageView phoneNumberIcon;
    /**
     * 服务电话布局
     */
    private LinearLayout servicePhoneLayout;
    /**
     * 客服电话
     */
    private TextView servicePhoneNumber;

    /**
     * On API 23 and later, initData requests whichever of these are not yet held. Denying any of
     * them except READ_PHONE_STATE closes the screen in onRequestPermissionsResult.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * initData runs only after the PhoneTextWatcher is attached, so a number it writes into the
     * field fires the watcher and enables the button. The hot-line check runs after initData, so
     * an empty hot line hides the service phone row even when isCnCountry made it visible.
     */
    private void initViews() {
        phoneNumberLine = (TextView) findViewById(R.id.phone_number_line_tv);
        phoneCodeLayout = (RelativeLayout) findViewById(R.id.message_register_phone_code_relativelayout);
        phoneCodeImage = (ImageView) findViewById(R.id.message_phone_code_imageview);
        backButton = (ImageView) findViewById(R.id.imageView_MessageLoginActivity_Back);
        closeButton = (ImageView) findViewById(R.id.imageView_MessageLoginActivity_Close);
        topIcon = (ImageView) findViewById(R.id.top_icon);
        // 手机号码输入框
        phoneEditText = (ClearEditText) findViewById(R.id.message_register_phone_number_et);
        phoneNumberIcon = (ImageView) findViewById(R.id.phone_number_iamgeview);
        // 点击获取验证码
        nextStepButton = (Button) findViewById(R.id.short_register_btn);
        servicePhoneLayout = (LinearLayout) findViewById(R.id.service_phone_layout);
        servicePhoneNumber = (TextView) findViewById(R.id.service_phonenumber);
        // OR-ing the underline flag into the existing flags keeps the text's other paint flags.
        servicePhoneNumber.setPaintFlags(servicePhoneNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // 服务协议
        serviceAgreementText = (TextView) findViewById(R.id.click_service_agreement);
        serviceAgreementText.setPaintFlags(serviceAgreementText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loadingLayout = (RelativeLayout) findViewById(R.id.button_loading_layout);

        // 服务协议监听
        serviceAgreementText.setOnClickListener(this);
        servicePhoneNumber.setOnClickListener(this);
        phoneCodeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        phoneEditText.addTextChangedListener(new PhoneTextWatcher());
        // Kept disabled until the text watcher sees a non-blank number.
        nextStepButton.setEnabled(false);
        nextStepButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);

        initData();
        if (TextUtils.isEmpty(LoginPrefs.getInstance().getHotLine())) {
            servicePhoneLayout.setVisibility(View.GONE);
        } else {
            servicePhoneNumber.setText(LoginPrefs.getInstance().getHotLine());
        }

    }

    /**
     * Starts the screen for a result with the request code held by LoginCallbackManager, so the
     * caller's onActivityResult receives the 250 result this screen sets after login.
     */
    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MessageLoginActivity.class), LoginCallbackManager.getInstance().getRequestCode());
    }

    /**
     * @param phone    手机号
     */
    public static void launchWithPhone(Activity activity,
                                       String phone) {
        // The number travels under the "PHONE" extra. initData prefills it, and onDestroy shows a
        // login-failed toast whenever the screen was started with a non-empty one.
        Intent intent = new Intent(activity, MessageLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PHONE", phone);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, LoginCallbackManager.getInstance().getRequestCode());
    }

    /**
     * Sets countryCode and countryImageUrl from PhoneUtils.getCurrentCountryArea, which overwrites
     * the "0086" default, then fills the phone field. The "PHONE" extra is written first and
     * fillLocalPhone runs later, so a non-empty local number replaces the passed one.
     */
    private void initData() {
        CountryAreaBeanList.CountryAreaBean bean = PhoneUtils.getCurrentCountryArea();
        countryCode = bean.getCountryAreaId();
        countryImageUrl = bean.getCountryAreaImage();
        // The callback ignores a null bitmap, so a failed load keeps the current flag image.
        ImageLoader.getInstance().loadImage(bean.getCountryAreaImage(), new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    phoneCodeImage.setImageBitmap(bitmap);
                }
            }
        });
        if (getIntent().hasExtra("PHONE") && !TextUtils.isEmpty(getIntent().getStringExtra("PHONE"))) {
            phoneEditText.setText(getIntent().getStringExtra("PHONE"));
        }
        // 获取运行时权限
        if (Build.VERSION.SDK_INT >= 23) {
            // 验证是否许可权限
            List<String> requestPermissions = new ArrayList<>();
            // Missing permissions are collected for one request. For each permission already held,
            // fillLocalPhone runs while READ_PHONE_STATE is held, so with all four granted it runs
            // four times.
            for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++) {
                if (!PhoneUtils.hasPermission(getApplicationContext(), REQUIRED_PERMISSIONS[i])) {
                    requestPermissions.add(REQUIRED_PERMISSIONS[i]);
                } else if (PhoneUtils.hasPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                    fillLocalPhone();
                }
            }
            // 申请权限
            if (requestPermissions.size() != 0) {
                // The answer arrives in onRequestPermissionsResult, which does not check request
                // code 111.
                ActivityCompat.requestPermissions(this, requestPermissions.toArray
                                (new String[requestPermissions.size()]),
                        111);
            }
        } else {
            // Below API 23 permissions are granted at install, so the local number is read at
            // once.
            fillLocalPhone();
        }
        topIcon.setImageResource(LoginSdkConfig.getInstance().getLogoResId());
        if (PhoneUtils.isCnCountry()) {
            servicePhoneLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 填充手机号码
     */
    private void fillLocalPhone() {
        // An empty result leaves the field unchanged and only sets the plain phone icon. A
        // non-empty one overwrites the field and switches to the input icon.
        String phoneNum = PhoneUtils.stripCountryCode(getApplicationContext());
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEditText.setText(phoneNum);
            phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_phone_input));
        } else {
            phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_phone));
        }
    }

    /**
     * Only an empty or whitespace-only field fails; no length or digit check happens here. On
     * failure the caller restores the Next button.
     */
    private boolean validatePhone() {
        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            ToastUtils.showToast(GlobalConfig.application, R.string.input_phone_num);
            phoneEditText.requestFocus();
            phoneNumberLine.setBackgroundResource(android.R.color.holo_red_light);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Requests an SMS code with the captcha token and code from the last dialog entry; both are
     * null until the dialog has been confirmed once. It is called after checkMobileExit reports
     * result "1" and again from the dialog's onConfirm. With no network it restores the button and
     * returns without a request.
     */
    private void sendAuthCode() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(GlobalConfig.application, R.string.net_no);
            nextStepButton.setText(R.string.next_step);
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        // Recomputed on every call, so an edit to the field between captcha attempts is picked up.
        accountName = getPhoneNumber();
        Logger.log("MessageLoginActivity", "mAccountName==" + accountName);
        // For "0086" the prefix is dropped; any other countryCode is prepended. For example,
        // countryCode "0852" and accountName "1234" give "08521234".
        LoginApi.getInstance().sendClientCode(
                (countryCode.equals("0086") ? "" : countryCode) + accountName,
                captchaToken,
                captchaCode,
                "shortloginreg",
                new NoOpResponseListener<ClientSendCodeBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request,
                                                  ClientSendCodeBean clientSendCodeBean,
                                                  UrlConfigBean urlConfigBean,
                                                  VolleyResponse.NetworkResponseState networkState) {
                        Logger.log("ABC getAuthCodeClick ==  " + networkState);
                        // The button and overlay are restored before any branch. A failed request
                        // or a null body gets no further handling.
                        nextStepButton.setText(R.string.next_step);
                        loadingLayout.setVisibility(View.GONE);

                        if (networkState == VolleyResponse.NetworkResponseState.SUCCESS &&
                                clientSendCodeBean != null) {
                            // captchaAttempts becomes non-zero only after the dialog is shown, so
                            // the captcharight event is reported only when success follows a
                            // captcha.
                            if ("1".equals(clientSendCodeBean.getStatus())) {
                                if (captchaAttempts != 0) {
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_result_captcharight");
                                }
                                captchaRetry = false;
                                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_result_SMSSendSuccess");
                                ToastUtils.showToast(GlobalConfig.application, R.string.message_send_success);
                                //跳转到输入验证码页面
                                MessageAuthCodeActivity.launch(MessageLoginActivity.this,
                                        false,
                                        (countryCode.equals("0086") ? "" : countryCode) + accountName,
                                        captchaToken,
                                        captchaCode);
                                // Closes the captcha dialog whenever one has been created, so a
                                // send confirmed from it leaves no dialog behind.
                                if (captchaDialog != null) {
                                    captchaDialog.dismiss();
                                }
                            } else if (clientSendCodeBean.getErrorCode() == 1037 ||
                                    clientSendCodeBean.getErrorCode() == 1048) {
                                //输错验证码
                                if (captchaAttempts != 0) {
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_result_captchawrong");
                                }
                                // A dialog already on screen is refreshed in place; otherwise a
                                // new dialog is created and shown.
                                if (captchaDialog != null && captchaDialog.isShowing()) {
                                    captchaDialog.refreshCaptcha();
                                } else {
                                    // onConfirm stores the token and code before calling
                                    // sendAuthCode, which reads them. captchaRetry is set after
                                    // the call, but the response arrives asynchronously, so the
                                    // flag is already true when this branch runs again.
                                    captchaDialog = new VerificationCodeDialog(MessageLoginActivity.this, new VerificationCodeDialog.OnVerifyListener() {
                                        @Override
                                        public void onConfirm(String captcahToken, String captchaCode) {
                                            MessageLoginActivity.this.captchaToken = captcahToken;
                                            MessageLoginActivity.this.captchaCode = captchaCode;
                                            sendAuthCode();
                                            captchaRetry = true;
                                        }
                                    });

                                    // show is skipped on a finishing or restricted activity. An
                                    // exception from show is swallowed, which also skips the
                                    // attempt count and the captcha event.
                                    if (!isFinishing() && !isRestricted()) {
                                        try {
                                            captchaDialog.show();
                                            captchaAttempts++;
                                            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_captcha");
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                // The first time the dialog appears, captchaRetry is false and no
                                // server message is shown. After a confirmed entry fails, the flag
                                // is true, so it is reset and the server message is shown.
                                if (!captchaRetry) {
                                    return;
                                }
                                captchaRetry = false;
                                ToastUtils.showToast(MessageLoginActivity.this, clientSendCodeBean.getMessage());
                            } else {
                                // Any other failure status resets the retry flag and shows the
                                // server's message.
                                captchaRetry = false;
                                ToastUtils.showToast(MessageLoginActivity.this, clientSendCodeBean.getMessage());
                            }

                        }
                    }
                });
    }

    /**
     * 去掉输入中与当前地区码相同的前缀
     */
    private String getPhoneNumber() {
        // Removes a leading country code typed into the field, either in stored form or as "+"
        // plus the code without leading zeros. The field must be non-blank because the first
        // character is read; onClick checks this first with validatePhone. With countryCode
        // "0086", "00861234" matches the first branch and returns "1234". "+861234" has 7
        // characters, which is more than 4 + 1, and "86" at index 1, so it returns "1234". Plain
        // "1234" comes back unchanged.
        int countryCodeLenth = countryCode.length();
        // This is the area code without its leading zeros, used to match a '+' prefix.
        // For "0086" this is "86".
        String countryCodeLast = countryCode.replaceFirst("^0+", "");
        String phoneNumText = phoneEditText.getText().toString().trim();
        // 获取手机号码
        if (!"+".equals(phoneNumText.substring(0, 1)) && phoneNumText.length() >= countryCodeLenth &&
                countryCode.equals(phoneNumText.substring(0, countryCodeLenth))) {
            return phoneNumText.substring(countryCodeLenth);
        } else if ("+".equals(phoneNumText.substring(0, 1)) && phoneNumText.length() > countryCodeLenth + 1 &&
                countryCodeLast.equals(phoneNumText.substring(1, countryCodeLast.length() + 1))) {
            // 包含+号
            return phoneNumText.substring(countryCodeLast.length() + 1);
        }

        return phoneNumText;
    }

    /**
     * resultCode 8192 carries the chosen area's "IMAGEDATA" and "COUNTRYCODE" extras, which
     * replace the shared area state used by later requests. resultCode 250 is handled whatever the
     * requestCode: the "userBean" extra goes to the registered login callback, and the same Intent
     * is returned to this screen's caller before finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 8192) {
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
        if (resultCode == 250) {
            Logger.log("ABC login success onActivityResult ======== ");
            LoginSuccessCallBack loginSuccessCallBack = LoginCallbackManager.getInstance().getLoginSuccessCallBack();
            if (loginSuccessCallBack != null) {
                loginSuccessCallBack.onLoginResult(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, (UserBean) (data.getExtras().get("userBean")));
            }
            setResult(250, data);
            finish();
        }
    }

    /**
     * Next clears its text and shows the overlay before validation, so both paths below must
     * restore them.
     */
    @Override
    public void onClick(View v) {
        if (v == phoneCodeLayout) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_click_flag");
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(getApplicationContext(), R.string.net_no);
            } else {
                ChooseCountryAreaActivity.start(this, countryImageUrl);
            }

        } else if (v == backButton) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_click_back");
            finish();
        } else if (v == closeButton) {
            finish();
        } else if (v == nextStepButton) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_click_nextstep");
            nextStepButton.setText("");
            loadingLayout.setVisibility(View.VISIBLE);
            if (validatePhone()) {
                accountName = getPhoneNumber();

                Logger.log("MessageLoginActivity", "mAccountName==" + accountName);
                // This check sends accountName without the country prefix that sendAuthCode and
                // the registration screen receive.
                LoginApi.getInstance().checkMobileExit(accountName, new NoOpResponseListener<ChechMobBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ChechMobBean> request,
                                                  ChechMobBean chechMobBean,
                                                  UrlConfigBean urlConfig,
                                                  VolleyResponse.NetworkResponseState networkState) {
                        //Activity已经销毁的话，不处理网络返回
                        if (MessageLoginActivity.this.isFinishing()) {
                            return;
                        }
                        // The button is re-enabled even after a failed request, so the user can
                        // retry.
                        loadingLayout.setVisibility(View.GONE);
                        nextStepButton.setText(R.string.next_step);
                        nextStepButton.setEnabled(true);
                        if (networkState == VolleyResponse.NetworkResponseState.SUCCESS) {
                            // A null bean or an empty result leaves the screen idle with no
                            // message.
                            if (chechMobBean != null && !TextUtils.isEmpty(chechMobBean.getResult())) {
                                if (chechMobBean.getResult().equals("1")) {// 手机号码已注册
                                    sendAuthCode();
                                    Logger.log("MessageLoginActivity", "手机号已注册，跳转到短信验证码页面");
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "page_SMSlogin1_result_phoneAlreadyRegistered");

                                } else {// 未注册
                                    //跳转到注册流程-设置密码页面
                                    LetvRegisterPasswordActivity.start(MessageLoginActivity.this, true, (countryCode.equals("0086") ? "" : countryCode) + accountName);
                                    Logger.log("MessageLoginActivity", "手机号未注册，跳转到注册流程-设置密码页面");
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "page_SMSlogin1_result_phoneNotRegistered");
                                }
                            }
                        } else {
                            // On a failed request the statistics event ends with
                            // urlConfig.pageSize, and urlConfig.url, when non-empty, is shown as
                            // the toast text.
                            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "page_SMSlogin1_result_other_" + urlConfig.pageSize);
                            if (!TextUtils.isEmpty(urlConfig.url)) {
                                ToastUtils.showToast(MessageLoginActivity.this, urlConfig.url);
                            }
                        }
                    }
                });


            } else {
                nextStepButton.setText(R.string.next_step);
                loadingLayout.setVisibility(View.GONE);
            }
        } else if (v == servicePhoneNumber) {
            // Opens the dialer prefilled with the hot-line text shown on screen; ACTION_DIAL waits
            // for the user to place the call.
            Intent dialIntent = new Intent();
            dialIntent.setAction(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + servicePhoneNumber.getText().toString()));
            startActivity(dialIntent);
        }

        if (v == serviceAgreementText) {
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_click_TNC");
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(GlobalConfig.application, R.string.hot_play_error_net_null);
                return;
            }

            // The agreement URL is fetched on each tap and opened only when the response status is
            // 1; any other response does nothing.
            LoginApi.getInstance().getServiceAgreementAddress(new NoOpResponseListener<AgreementBean>() {
                @Override
                public void onNetworkResponse(VolleyRequest<AgreementBean> request,
                                              AgreementBean agreementBean,
                                              UrlConfigBean urlConfig,
                                              VolleyResponse.NetworkResponseState networkState) {
                    if (agreementBean != null && agreementBean.getStatus() == 1) {
                        WebViewNavigator.openWebUrl(MessageLoginActivity.this, agreementBean.getUrl());
                    }
                }
            });

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_login_activity);
        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin1_PV");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 带手机号启动的页面关闭时提示登录失败
        if (getIntent().hasExtra("PHONE") && !TextUtils.isEmpty(getIntent().getStringExtra("PHONE"))) {
            ToastUtils.showToast(GlobalConfig.application, R.string.login_fail);
        }
        // Cancels requests carrying these three tags when the screen is destroyed.
        VolleyManager.getRequestQueue().cancelAll("serviceAgreementAddress");
        VolleyManager.getRequestQueue().cancelAll("clientSendCodeTag");
        VolleyManager.getRequestQueue().cancelAll("checkMobileExit");
        PhoneUtils.clearInputMethodViews(this);
    }

    /**
     * A granted READ_PHONE_STATE fills the number from the device. A denied permission other than
     * READ_PHONE_STATE finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // 许可权限
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    fillLocalPhone();
                }
            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {// 读取手机号码的权限，可以不用强制用户同意
                    finish();
                }
            }
        }
    }

    /**
     * Clearing the field also hides the overlay and restores the button text, even while a request
     * is pending.
     */
    class PhoneTextWatcher implements TextWatcher {
        @SuppressLint("ResourceAsColor")
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
                phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_phone_input));
                // Returns the underline to its normal colour after validatePhone turned it red.
                phoneNumberLine.setBackgroundResource(R.color.letv_color_b7b7b7);
                nextStepButton.setEnabled(true);
                nextStepButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
                nextStepButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
            } else {
                phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_phone));
                nextStepButton.setEnabled(false);
                nextStepButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
                nextStepButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
                loadingLayout.setVisibility(View.GONE);
                nextStepButton.setText(R.string.next_step);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

}

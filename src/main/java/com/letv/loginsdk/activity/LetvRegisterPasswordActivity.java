/*
 * Second step of account registration: the user picks a password for the phone number or email
 * address passed to start(), and the screen then asks the server to send a verification code. Each
 * edit runs PasswordTextWatcher, which checks format, that the password differs from the account,
 * and a server weak-password lookup. The next button is enabled only from that lookup's callback,
 * when all three checks pass. Pressing next validates again and sends an SMS or email code; on
 * success MessageAuthCodeActivity opens with the password and any captcha values. Two error codes
 * open a VerificationCodeDialog, whose confirmation stores the captcha values and resends the same
 * request.
 */
package com.letv.loginsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.ClientSendCodeBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.bean.WeakPwdBean;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.Md5Utils;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse.NetworkResponseState;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.R;
import com.letv.loginsdk.config.LoginConfig;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.view.ClearEditText;
import com.letv.loginsdk.view.VerificationCodeDialog;
import com.letv.loginsdk.view.VerificationCodeDialog.OnVerifyListener;

/**
 * @Description: 账号注册－>输入密码
 */
public class LetvRegisterPasswordActivity extends Activity implements View.OnClickListener {

    private ImageView backImage;
    private ImageView eyeImage,passwordIcon;
    private ClearEditText passwordEdit;
    private Button nextButton;
    private boolean goBackOrClose;
    /**
     * phone is the account string from the intent, treated as an email address when it contains
     * "@". password is rewritten by the text watcher on every edit as the trimmed field text, and
     * is what gets passed to the next screen.
     */
    private String phone, password;
    /**
     * captchaCode and captchaTicket stay null until the captcha dialog is confirmed. Both code
     * requests send whatever these hold at that moment, so requests after a captcha reuse the
     * stored values.
     */
    private String captchaCode;
    private TextView tipOne, tipTwo, tipThree,weakTip,middleTip,strongTip;
    private RelativeLayout loadingLayout;
    private VerificationCodeDialog captchaDialog;
    private String captchaTicket;

    /**
     * Drops an input chunk only when it is exactly one space, by returning ""; returning null
     * keeps the input as typed. A pasted string that merely contains spaces is not equal to " "
     * and passes this check.
     */
    private InputFilter spaceFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(" ")) { // 不能输入空格
                return "";
            }
            return null;
        }
    };

    /**
     * True while the password is shown as plain text; it starts hidden and flips on each tap of
     * the eye icon.
     */
    private boolean state = false;

    private void initViews() {

        // getExtras() is dereferenced directly, so the activity expects to be launched through
        // start(), which always supplies this bundle.
        Bundle bundle = this.getIntent().getExtras();
        goBackOrClose = bundle.getBoolean("GOBACKORCLOSE");
        phone = bundle.getString("PHONE");

        backImage = (ImageView) findViewById(R.id.imageView_Back);
        eyeImage = (ImageView) findViewById(R.id.plaintext_iamgeview);
        passwordEdit = (ClearEditText) findViewById(R.id.password_edittext);
        passwordEdit.setFilters(new InputFilter[]{spaceFilter});
        passwordIcon = (ImageView) findViewById(R.id.password_iamgeview);
        nextButton = (Button) findViewById(R.id.password_nextstep_btn);
        loadingLayout = (RelativeLayout) findViewById(R.id.button_loading_layout);
        weakTip = (TextView) findViewById(R.id.password_weak_tip);
        middleTip = (TextView) findViewById(R.id.password_middle_tip);
        strongTip = (TextView) findViewById(R.id.password_strong_tip);
        tipOne = (TextView) findViewById(R.id.password_tip_one_tv);
        tipTwo = (TextView) findViewById(R.id.password_tip_two_tv);
        tipThree = (TextView) findViewById(R.id.password_tip_three_tv);
        passwordEdit.addTextChangedListener(new PasswordTextWatcher());
        // This call replaces the filter array set above, so the filters in effect are the space
        // filter plus a 16-character cap, matching the upper bound the watcher checks.
        passwordEdit.setFilters(new InputFilter[]{spaceFilter, new InputFilter.LengthFilter(16)});
        backImage.setOnClickListener(this);
        eyeImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The button starts disabled with the inactive styling.
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
        nextButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
        // Only a warning here; onClick and both send methods check the network again before any
        // request.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(LetvRegisterPasswordActivity.this, R.string.net_no);
        }
    }

    public static void start(Activity activity, boolean goBackOrClose, String phone) {
        Intent intent = new Intent(activity, LetvRegisterPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("GOBACKORCLOSE", goBackOrClose);
        bundle.putString("PHONE", phone);
        intent.putExtras(bundle);
        // Uses the shared request code held by LoginCallbackManager rather than a local constant.
        activity.startActivityForResult(intent, LoginCallbackManager.getInstance().getRequestCode());
    }

    /**
     * 发送邮箱验证码请求
     */
    private void sendEmailCode() {
        // Repeats the check for the path from the captcha dialog, which calls this method without
        // going through onClick.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(LetvRegisterPasswordActivity.this, R.string.net_no);
            return;
        }

        LoginApi.getInstance().sendEmailCode(phone, captchaCode, captchaTicket, new NoOpResponseListener<ClientSendCodeBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean result, UrlConfigBean dataLoader,
                    NetworkResponseState responseState) {
                Logger.log("YDD doGetEmailAuthCodeTask ==  " + responseState);
                // Restores the button text and hides the spinner that onClick showed, for every
                // response state including failures.
                nextButton.setText(R.string.next_step);
                loadingLayout.setVisibility(View.GONE);
                if (responseState == NetworkResponseState.SUCCESS && result != null) {
                    // A status of "1" counts as success; any other status goes to the error
                    // branch, which shows the server message unless the captcha handling returns
                    // early.
                    if ("1".equals(result.getStatus())) {
                        StatisticsReporter.reportClickEvent( GlobalConfig.userAgent + "_page_Signup2_result_EmailSendSuccess");
                        // captchaCount is non-zero once the dialog has been shown, so this extra
                        // event marks a success reached after a captcha.
                        if(captchaCount != 0){
                            StatisticsReporter.reportClickEvent( GlobalConfig.userAgent + "_page_Signup2_result_captchaSuccess");
                        }
                        // Clears the flag set by the dialog's confirm so the next error is treated
                        // as a first attempt and not as a wrong captcha.
                        captchaRequired = false;
                        ToastUtils.showToast(LetvRegisterPasswordActivity.this, R.string.email_send_success);
                        MessageAuthCodeActivity.launchWithPassword(LetvRegisterPasswordActivity.this, true, phone, password, captchaCode, captchaTicket);
                        if (captchaDialog != null) {
                            captchaDialog.dismiss();
                        }
                    } else {
                        StatisticsReporter.reportClickEvent( GlobalConfig.userAgent + "_page_Signup2_result_EmailSendFail");
                        // These two codes call for a captcha. On a first failure from onClick,
                        // captchaRequired is false, so a new dialog opens and the method returns
                        // without a toast. After the user confirms, captchaRequired is true. If
                        // the server answers with these codes again, the open dialog is refreshed
                        // and execution falls through to reset the flag and toast the server
                        // message.
                        if(result.getErrorCode() == 1037 || result.getErrorCode() == 1048){
                            //弹验证码窗口
                            showCaptchaDialog();
                            if(!captchaRequired){
                                return;
                            }
                        }
                        captchaRequired = false;
                        ToastUtils.showToast(LetvRegisterPasswordActivity.this, result.getMessage());
                    }
                }
            }
        });
    }
    /**
     * 获取验证码
     */
    private void sendSmsCode() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(LetvRegisterPasswordActivity.this, R.string.net_no);
            return;
        }
        // Same flow as sendEmailCode, but sends an SMS with the "reg" argument. The captcha
        // handling and the captchaRequired trace are identical.
        LoginApi.getInstance().sendClientCode(phone, captchaCode, captchaTicket, "reg", new NoOpResponseListener<ClientSendCodeBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean result, UrlConfigBean dataLoader,
                    NetworkResponseState responseState) {
                Logger.log("ZSM doGetAuthCodeTask ==  " + responseState);
                nextButton.setText(R.string.next_step);
                loadingLayout.setVisibility(View.GONE);
                if (responseState == NetworkResponseState.SUCCESS && result != null) {
                    // Unlike the email branch, a failure here reports no failure event.
                    if ("1".equals(result.getStatus())) {
                        StatisticsReporter.reportClickEvent( GlobalConfig.userAgent + "_page_Signup2_result_SMSSendSuccess");
                        if(captchaCount != 0){
                            //输入验证码成功
                            StatisticsReporter.reportClickEvent( GlobalConfig.userAgent + "_page_Signup2_result_captcharight");
                        }
                        captchaRequired = false;
                        ToastUtils.showToast(LetvRegisterPasswordActivity.this, R.string.message_send_success);
                        MessageAuthCodeActivity.launchWithPassword(LetvRegisterPasswordActivity.this, true, phone, password, captchaCode, captchaTicket);
                        if (captchaDialog != null) {
                            captchaDialog.dismiss();
                        }
                    }else{
                        if(result.getErrorCode() == 1037 || result.getErrorCode() == 1048){
                            //弹验证码窗口
                            showCaptchaDialog();
                            if(!captchaRequired){
                                return;
                            }
                        }
                        captchaRequired = false;
                        ToastUtils.showToast(LetvRegisterPasswordActivity.this, result.getMessage());
                    }
                }
            }
        });
    }
    /**
     * 检查输入密码是否合法
     */
    private boolean checkPasswordInput() {
        // resId selects the toast text. The empty check runs first, then the format check via
        // PhoneUtils.isPasswordValid; valid input returns true without touching the UI.
        int resId = 0;
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            resId = R.string.input_password;
        } else if (!PhoneUtils.isPasswordValid(passwordEdit.getText().toString())) {
            resId = R.string.input_right_password;
        } else {
            return true;
        }
        ToastUtils.showToast(LetvRegisterPasswordActivity.this, resId);
        // Focus returns to the field so the password can be corrected directly.
        passwordEdit.requestFocus();
        return false;
    }

    private void showCaptchaDialog(){
    	// If a dialog from an earlier failure is still showing, this failure counts as a wrong
    	// captcha: the image is refreshed and no second dialog is stacked.
    	if(captchaDialog != null && captchaDialog.isShowing()){
    		StatisticsReporter.reportClickEvent( GlobalConfig.userAgent + "_page_Signup2_result_captchawrong");
    		captchaDialog.refreshCaptcha();
    		return;
    	}
    	// A new dialog is built whenever none is showing. Its confirm stores the ticket and code
    	// and sets captchaRequired, so the response handler knows the request came from a captcha.
    	// It then makes the same SMS-or-email choice as onClick.
    	captchaDialog = new VerificationCodeDialog(LetvRegisterPasswordActivity.this, new OnVerifyListener() {
    		@Override
    		public void onConfirm(String key, String verifyCode) {
    			captchaTicket = key;
    			captchaCode = verifyCode;
    			captchaRequired = true;
    			if (!LoginConfig.emailLoginEnabled || !phone.contains("@")) {
    				sendSmsCode();
    			} else {
    				sendEmailCode();
    			}
    		}
    	});
    	// Skips showing when the activity is finishing or restricted. captchaDialog still refers
    	// to the unshown dialog, whose isShowing() is false, so the next failure builds a new one.
    	if(isFinishing() || isRestricted()){
    		return;
    	}
    	try {
    		captchaDialog.show();
    		// Counts only dialogs actually shown: if show() throws, the exception skips this
    		// increment and is swallowed.
    		captchaCount++;
    		StatisticsReporter.reportClickEvent( GlobalConfig.userAgent + "_page_Signup2_captcha");
    	}catch (Exception e){
    		// ignored
    	}
    }
	
	/**
	 * Set true only by the dialog's confirm, and cleared by every response that reaches the
	 * success path or the toast. The error handlers read it to tell a captcha retry from a first
	 * attempt.
	 */
	private boolean captchaRequired = false;
    /**
     * Number of times the dialog was shown; any non-zero value turns on the extra captcha events
     * in the success branches.
     */
    private int captchaCount = 0;
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes other than 250 are ignored. On 250 the "userBean" extra goes to the
		// registered success callback, if there is one, and the same intent is passed up through
		// setResult before finishing.
		if (resultCode == 250) {
			Logger.log("ZSM login success onActivityResult ======== ");
			LoginSuccessCallBack loginSuccessCallBack = LoginCallbackManager.getInstance().getLoginSuccessCallBack();
			if (loginSuccessCallBack != null) {
				loginSuccessCallBack.onLoginResult(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, (UserBean) data.getExtras().get("userBean"));
			}
			setResult(250, data);
			finish();
		}
	}
    
    @Override
    public void onClick(View v) {
        // These are separate ifs, but a click matches only one of the three views.
        if (v == backImage) {
            StatisticsReporter.reportClickEvent( GlobalConfig.userAgent + "_page_Signup2_click_back");
            finish();
        }
        if (v == eyeImage) {
            state = !state;
            if (state) {
                eyeImage.setImageResource(R.drawable.letvloginsdk_eye_light);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                eyeImage.setImageResource(R.drawable.letvloginsdk_eye_default);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Changing the transformation method can move the cursor, so the selection is put back
            // at the end of the text.
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
        if (v == nextButton) {
			StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_Signup2_click_nextstep");
			// Text is cleared and the spinner shown before validation. Each branch that sends no
			// request restores both, and the response handlers restore them when a request
			// finishes.
			nextButton.setText("");
			loadingLayout.setVisibility(View.VISIBLE);
			// Validation runs again here, independently of the watcher's result.
			if (checkPasswordInput()) {
				if (NetworkUtils.isNetworkAvailable()) {
					if (!LoginConfig.emailLoginEnabled || !phone.contains("@")) {
						sendSmsCode();
					} else {
						sendEmailCode();
					}
				} else {
					ToastUtils.showToast(LetvRegisterPasswordActivity.this, R.string.net_no);
					nextButton.setText(R.string.next_step);
					loadingLayout.setVisibility(View.GONE);
				}
			} else {
				nextButton.setText(R.string.next_step);
				loadingLayout.setVisibility(View.GONE);
			}
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letv_register_password_activity);
		StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_Signup2_PV");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued requests under the code-sending tag, the weak-password tag and the
        // "sendEmailCode" tag when the screen is destroyed.
        VolleyManager.getRequestQueue().cancelAll(LoginApi.getInstance().clientSendCodeTagName);
        VolleyManager.getRequestQueue().cancelAll(LoginApi.getInstance().checkWeakPwdTag);
        VolleyManager.getRequestQueue().cancelAll("sendEmailCode");
        PhoneUtils.clearInputMethodViews(this);
    }

    /**
     * Recomputes three rule indicators after each edit. Rule one is PhoneUtils.isPasswordValid,
     * rule two is that the password differs from the account, and rule three comes from the
     * checkWeakPwd response. count collects the rules met.
     */
    class PasswordTextWatcher implements TextWatcher {

        int count = 0;

        @Override
        @SuppressLint("ResourceAsColor")
        public void afterTextChanged(Editable arg0) {
            // For example, a password that passes rule one and differs from the account leaves
            // count at 2 until the weak-password response adds the third.
            count = 0;
            // The trimmed text feeds the length check, rule two, the request and the MD5
            // comparison; rule one and checkPasswordInput read the untrimmed field text.
            password = passwordEdit.getText().toString().trim();
            if(!TextUtils.isEmpty(password)){
            	passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_password_input));
            }else{
            	passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_password));
            }
            password = passwordEdit.getText().toString().trim();
            // Lengths outside 6 to 16 reset every indicator and disable the button without sending
            // the weak-password request. For example, 5 characters ends here, and 17 cannot be
            // typed because of the length filter.
            if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
                tipOne.setTextColor(getResources().getColor(R.color.login_color_969696));
                tipOne.setCompoundDrawables(null, null, null, null);
                tipTwo.setTextColor(getResources().getColor(R.color.login_color_969696));
                tipTwo.setCompoundDrawables(null, null, null, null);
                tipThree.setTextColor(getResources().getColor(R.color.login_color_969696));
                tipThree.setCompoundDrawables(null, null, null, null);
                resetStrengthIndicators();
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
                nextButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
                return;
            }
            // One drawable instance is reused for all three tips. Its bounds are set from its
            // minimum size because setCompoundDrawables draws with the bounds already on the
            // drawable.
            final Drawable right = getResources().getDrawable(R.drawable.pwd_match);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            if (PhoneUtils.isPasswordValid(passwordEdit.getText().toString())) {
                tipOne.setTextColor(getResources().getColor(R.color.login_color_74c500));
                tipOne.setCompoundDrawables(null, null, right, null);
                tipOne.setCompoundDrawablePadding(10);
                count++;
            } else {
                tipOne.setTextColor(getResources().getColor(R.color.login_color_969696));
                tipOne.setCompoundDrawables(null, null, null, null);
            }
            // Compares the trimmed password with the account string exactly, so any difference,
            // even in case, satisfies rule two.
            if (!TextUtils.equals(password, phone)) {
                tipTwo.setTextColor(getResources().getColor(R.color.login_color_74c500));
                tipTwo.setCompoundDrawables(null, null, right, null);
                tipTwo.setCompoundDrawablePadding(10);
                count++;
            } else {
                tipTwo.setTextColor(getResources().getColor(R.color.login_color_969696));
                tipTwo.setCompoundDrawables(null, null, null, null);
            }
            //联网查询 是否是弱密码
            LoginApi.getInstance().checkWeakPwd( password, new NoOpResponseListener<WeakPwdBean>() {
                @Override
                public void onNetworkResponse(VolleyRequest<WeakPwdBean> request, WeakPwdBean response, UrlConfigBean dataLoader,
                        NetworkResponseState responseState) {
                    super.onNetworkResponse(request, response, dataLoader, responseState);
                    // Rule three is met only on a successful response with error code 0 and a
                    // pwdMD5 equal to the MD5 of the current password.
                    if (responseState == NetworkResponseState.SUCCESS && response != null && response.getErrorCode() == 0) {
                        // An empty hash, or a hash of different text, returns early and leaves tip
                        // three and the button unchanged. Because password is reread on each edit,
                        // a response for text that has since changed fails this comparison.
                        if (TextUtils.isEmpty(response.getPwdMD5()) || !TextUtils.equals(Md5Utils.md5(password), response.getPwdMD5())) {
                            return;
                        }
                        tipThree.setTextColor(getResources().getColor(R.color.login_color_74c500));
                        tipThree.setCompoundDrawables(null, null, right, null);
                        tipThree.setCompoundDrawablePadding(10);
                        count++;
                    } else {
                        tipThree.setTextColor(getResources().getColor(R.color.login_color_969696));
                        tipThree.setCompoundDrawables(null, null, null, null);
                    }
                    // For example, a count of 2 after a failed lookup keeps the button disabled
                    // and clears the strength bars.
                    if (count == 3) {
                        nextButton.setEnabled(true);
                        nextButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
                        nextButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
                        // Strength bars are lit only for a password that passed all three rules.
                        updateStrengthIndicators();
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
                        nextButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
                        resetStrengthIndicators();
                    }
                }
            });
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Returns all three strength bars to their unselected backgrounds.
         */
        private void resetStrengthIndicators() {
            strongTip.setBackgroundResource(R.drawable.login_sdk_password_strong_normal);
            middleTip.setBackgroundResource(R.drawable.login_sdk_password_moderate_normal);
            weakTip.setBackgroundResource(R.drawable.login_sdk_password_weak_normal);
        }

        /**
         * The bars are cumulative: a strong match also selects moderate and weak, and a moderate
         * match also selects weak. A password matching none of the three patterns lights no bar.
         */
        private void updateStrengthIndicators() {
            boolean isStrong = false;
            boolean isModerate = false;
            // Requires 6 to 16 characters, and the first lookahead rules out passwords made only
            // of letters and digits.
            if (PhoneUtils.matchesRegex("^(?![a-zA-Z0-9]+$)(?![^a-zA-Z/D]+$)(?![^0-9/D]+$).{6,16}$", password)) {
                strongTip.setBackgroundResource(R.drawable.login_sdk_password_strong_en_selected);
                isStrong = true;
            } else {
                strongTip.setBackgroundResource(R.drawable.login_sdk_password_strong_normal);
            }

            // Rejects all-digit, all-letter and all-symbol strings, so at least two character
            // classes are needed. For example, "abc123" matches here but fails the strong pattern
            // because it is all letters and digits.
            if (isStrong || PhoneUtils.matchesRegex("^(?!\\d+$)(?![a-zA-Z]+$)(?![^A-Za-z0-9]+$)(\\w+|[^A-Za-z]+|[^0-9]+)$", password)) {
                middleTip.setBackgroundResource(R.drawable.login_sdk_password_moderate_zh_selected);
                isModerate = true;
            } else {
                middleTip.setBackgroundResource(R.drawable.login_sdk_password_moderate_normal);
            }

            // Matches strings of one class only, such as "abcdef" or "123456".
            if (isModerate || PhoneUtils.matchesRegex("^([a-zA-Z]+|\\d+|\\W+)$", password)) {
                weakTip.setBackgroundResource(R.drawable.login_sdk_password_weak_en_selected);
            } else {
                weakTip.setBackgroundResource(R.drawable.login_sdk_password_weak_normal);
            }

        }

    }
}

/*
 * Drives the screen where a user types a six-character code that was sent by SMS or email, to
 * finish an SMS login, a registration with a password, or a SuperID-linked login. A caller starts
 * it through one of the static launch methods, which pack extras. onCreate binds the views, and
 * setupFromIntent then reads those extras, fills the texts and starts a handler-driven 60-second
 * resend countdown. When the sixth character is typed, either registerAccount or loginWithAuthCode
 * runs, and success returns a serialized UserBean with result code 250 before finishing. Send
 * errors 1037/1048 bring up a captcha dialog. An SMS content observer is registered when reading
 * SMS is allowed and is removed in onDestroy.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.isnc.facesdk.SuperID;
import com.zenromex.login.network.ZenromexNetworkManager;
import com.zenromex.login.network.ApiError;
import com.zenromex.login.network.ApiCallback;
import com.zenromex.login.network.ResponseFailureState;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.ClientSendCodeBean;
import com.zenromex.login.network.bean.PersonalInfoBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.SuperIdLoginBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.parser.UserParser;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.request.JsonBeanRequest;
import com.zenromex.login.network.request.SsoUrlBuilder;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.zenromex.login.network.volley.cache.NullStore;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.webview.WebViewNavigator;
import com.letv.loginsdk.callback.DialogClickListener;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.config.LoginConfig;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.Logger;
import com.letv.loginsdk.util.SmsCodeObserver;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.view.CommonDialog;
import com.letv.loginsdk.view.VerificationCodeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own text watcher for the code field, its own click listener for the back and
 * resend views, and its own receiver of the READ_SMS permission result.
 */
public class MessageAuthCodeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback,
        TextWatcher, View.OnClickListener {
    /**
     * Holds one entry, and onCreate checks only index 0, so a new permission added here would not
     * be checked there.
     */
    private static final String[] REQUIRED_PERMISSIONS = { "android.permission.READ_SMS" };

    public enum MsmCodeFrom {
        MESSAGE_LOGIN, REGISTER, FACE_LOGIN
    }
    
    private EditText authCodeEditText;//输入短信验证码Edittext
    private TextView countdownText;//重新获取验证码文本
    private TextView resendText;//重新获取验证码文本
    private ImageView backImage;//返回按钮
    /**
     * Image-captcha answer from the launcher or the captcha dialog. It is sent with SMS/email code
     * requests, and a non-empty value makes loginWithAuthCode send null captcha fields.
     */
    private String verificationCode;
    /**
     * Cookie id that goes with verificationCode. It is replaced together with it whenever a
     * captcha dialog is confirmed.
     */
    private String cookieId;
    /**
     * Chooses between registration (true) and login (false) in afterTextChanged, in the SMS action
     * type ("reg" or "shortloginreg") and in each statistics key.
     */
    private boolean hasPassword;
    private TextView phoneText;
    private TextView titleText;
    private String phone;
    /**
     * Read from the extras only when hasPassword is true. It is sent in registerAccount and copied
     * onto the returned UserBean.
     */
    private String password;
    /**
     * Copied from LoginConfig when the activity is constructed. When true, a successful
     * registration also opens PersonalInfoActivity before this screen finishes.
     */
    private boolean openPersonalInfo = LoginConfig.rememberPasswordEnabled;

    /**
     * Created eagerly in the SuperID flow or lazily on send error 1037/1048, and reused while
     * showing. It is null-checked before dismiss, because the plain flows may never create it.
     */
    private VerificationCodeDialog captchaDialog;

	/**
	 * One cell per code character, six in all, added in order by initViews. afterTextChanged
	 * indexes 0 to 5, so this list and lineViews must each hold exactly six views.
	 */
	private List<TextView> digitViews = new ArrayList<TextView>();
	/**
	 * Underline views matching digitViews by index. They turn blue when their position is filled
	 * and grey otherwise.
	 */
	private List<TextView> lineViews = new ArrayList<TextView>();

    /**
     * Handler message code for one countdown tick. Each tick reposts itself after 1000 ms until
     * countdownSeconds reaches 0.
     */
    private final int STATE_MESSAGE_LOGIN = 1;

    /**
     * Handler message code that moves the cursor to the end of the code field. It is posted 200 ms
     * after a touch.
     */
    private final int STATE_REGISTER = 2;

    /**
     * Handler message code that shows the soft keyboard. setupFromIntent posts it 500 ms after
     * setup in the non-SuperID flows.
     */
    private final int STATE_FACE_LOGIN = 3;
    
    /**
     * Seconds shown in the countdown text. Each tick decrements it, and it is reset to 60 when it
     * runs out or when a code is sent successfully.
     */
    private int countdownSeconds = 60;
    /**
     * Set right after a captcha dialog confirm fires a new send, and cleared on any send result
     * that passes the error-code check. It lets a first 1037/1048 failure open the captcha
     * silently, while a failure of the captcha-backed retry also shows the server message.
     */
    private boolean captchaPending = false;

    /**
     * Filled only in the SuperID branch of a successful code login, before signupWithSsoToken.
     * loginSuperId reads it back to build the result.
     */
    private UserBean user=null;
    
    private SmsCodeObserver smsObserver = null;

    /***
     * 这是两个页面共同的界面，根据hasPassword区分开来 true:带设置密码功能即注册功能 false:不带密码功能
     * 
     * @param context
     * @param hasPassword
     * @param phone
     * @param verificationCode
     * @param cookieId
     */
    public static void launch(Activity context, boolean hasPassword, String phone, String verificationCode, String cookieId) {
        // Extras go under the keys that setupFromIntent reads. No PASSWORD or ISSUPERID extra is
        // set, so password stays null and the flow is not the SuperID one.
        Intent intent = new Intent(context, MessageAuthCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("HASPASSWORD", hasPassword);
        bundle.putString("PHONE", phone);
        bundle.putString("VERFICATION", verificationCode);
        bundle.putString("COOKEID", cookieId);
        intent.putExtras(bundle);
        // The request code comes from LoginCallbackManager, so the caller's onActivityResult can
        // match this screen's result, which is 250 on success.
        context.startActivityForResult(intent, LoginCallbackManager.getInstance().getRequestCode());
        Logger.log("YDD", "MessageAuthCodeActivity requestcode==" + LoginCallbackManager.getInstance().getRequestCode());
    }

    /***
     * 这是两个页面共同的界面，根据hasPassword区分开来 true:带设置密码功能即注册功能 false:不带密码功能
     * 
     * @param context
     * @param hasPassword
     * @param phone
     * @param password
     * @param verificationCode
     * @param cookieId
     */
    public static void launchWithPassword(Activity context, boolean hasPassword, String phone, String password, String verificationCode, String cookieId) {
        // Same as launch, plus a PASSWORD extra. setupFromIntent reads it only when hasPassword is
        // true, so pass true for registration.
        Intent intent = new Intent(context, MessageAuthCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("HASPASSWORD", hasPassword);
        bundle.putString("PHONE", phone);
        bundle.putString("PASSWORD", password);
        bundle.putString("VERFICATION", verificationCode);
        bundle.putString("COOKEID", cookieId);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, LoginCallbackManager.getInstance().getRequestCode());
        Logger.log("YDD", "MessageAuthCodeActivity requestcode==" + LoginCallbackManager.getInstance().getRequestCode());
    }

    /***
     * 这是两个页面共同的界面，根据hasPassword区分开来 true:带设置密码功能即注册功能 false:不带密码功能
     * 
     * @param context
     * @param hasPassword
     * @param phone
     * @param isRegisterAtSuperId
     * @param ssoTkAtSuperid
     */
    public static void launchSuperId(Activity context, boolean hasPassword, String phone, boolean isRegisterAtSuperId, String ssoTkAtSuperid) {
        // No VERFICATION or COOKEID extra is set, so the first SMS send goes out without captcha
        // data; setupFromIntent opens the captcha dialog at once in this flow. The token is stored
        // under the ISREGISTERATSUPERID key.
        Intent intent = new Intent(context, MessageAuthCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("HASPASSWORD", hasPassword);
        bundle.putString("PHONE", phone);
        bundle.putBoolean("ISSUPERID", isRegisterAtSuperId);
        bundle.putString("ISREGISTERATSUPERID", ssoTkAtSuperid);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, LoginCallbackManager.getInstance().getRequestCode());
        Logger.log("YDD", "MessageAuthCodeActivity requestcode==" + LoginCallbackManager.getInstance().getRequestCode());
    }

    
    /***
     * 通过topUid 获取ssotk (注册)
     * @param topUid
     */
    private void signupWithSsoToken(String topUid){
        // An anonymous callback with no overrides is handed to letvSignupSsoToken.
        SuperID.LetvSignupCallBack cb = new SuperID.LetvSignupCallBack() {};
        // Reads back the value launchSuperId stored. An empty or missing value goes to SuperID
        // sign-up, and any other value is bound through loginSuperId.
        String uid = getIntent().getStringExtra("ISREGISTERATSUPERID"); 
        if(TextUtils.isEmpty(uid)){
            SuperID.letvSignupSsoToken(this, topUid,cb);
        }else{
            loginSuperId(uid,topUid);
        }
    }
    
    /***
     * 通过topUid 获取ssotk （登录）
     * @param superId
     * @param topUid
     */
    private void loginSuperId(String superId,String topUid){
        // Binds the SuperID to the account and passes the Sina and WeChat settings from
        // LoginConfig. A null response does nothing. Status other than 1 shows the server message.
        // Status 1 with result "1" stores the SSO token, returns the user with code 250 and
        // finishes; status 1 with any other result does nothing.
        LoginApi.getInstance().superIdLoginBind(superId,topUid
                , LoginConfig.sinaAppKey, LoginConfig.sinaRedirectUrl, LoginConfig.wechatAppId
                , new NoOpResponseListener<SuperIdLoginBean>(){
            @Override
            public void onNetworkResponse(VolleyRequest<SuperIdLoginBean> request, SuperIdLoginBean response, UrlConfigBean ssoBean,
                    VolleyResponse.NetworkResponseState state) {
                if (response != null) {
                    if (response.getStatus() == 1) {
                        if ("1".equals(response.getResult())) {
                            // user was set in loginWithAuthCode before signupWithSsoToken ran, so
                            // this path depends on that order.
                            String userSsoTk = MessageAuthCodeActivity.this.user.getSsoTK();
                            if (!TextUtils.isEmpty(userSsoTk)) {
                                LoginPrefs.getInstance().setSsoToken(userSsoTk);
                            }
                            Intent resultIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userBean", MessageAuthCodeActivity.this.user);
                            resultIntent.putExtras(bundle);
                            setResult(250, resultIntent);
                            // 报点
                            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_age_login_ result _superID");
                            ToastUtils.showToastIf(MessageAuthCodeActivity.this, R.string.login_success,
                                    LoginConfig.emailLoginEnabled);
                            finish();
                        }
                    } else {
                        // 显示验证失败
                        ToastUtils.showToast(MessageAuthCodeActivity.this, response.getMessage());
                    }
                }
            }
        });
    }

    /** 网络请求 */
    private void loginWithAuthCode(final boolean isImageCode) {

        // Offline, it only shows a toast and sends nothing; the typed code stays in the field.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(this, R.string.net_no);
            return;
        }
        
        //登录请求
        ZenromexNetworkManager.getInstance().loginWithSmsCode((
        		isImageCode ?null:verificationCode), (isImageCode ?null:cookieId), phone, authCodeEditText.getText().toString().trim(),
                new ApiCallback<UserBean>() {
			
			@Override
			public void onError(ResponseFailureState failureState,ApiError Error) {
				// Network failures show the offline toast. Server errors report the code, then
				// handle the specific codes, then show the server message if there is one. Other
				// states are ignored.
				switch (failureState) {
					
				    case NETWORK_ERROR:
				    case NETWORK_NOT_AVAILABLE:
                        ToastUtils.showToast(MessageAuthCodeActivity.this, R.string.net_no);
                        break;
                    
    				case SERVER_RESPONSE_ERROR:
    				    // 报点
                        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin2_result_" + Error.getErrorCode());
                        // Handles 1003 separately; the dialog shown here points the user to the
                        // find-password page.
                        if (Error.getErrorCode() == 1003) {
                            // 登录失败：帐户被冻结显示弹窗
                            showAccountFrozenDialog();
                        }
                        if (Error.getErrorCode() == 1022) {
                            // Clearing the field fires afterTextChanged with length 0, which greys
                            // all six cells and sends nothing.
                            authCodeEditText.setText("");
                        }
                        if (Error.getMessage() != null) {
                            ToastUtils.showToast(MessageAuthCodeActivity.this, Error.getMessage());
                        }
                        break;
					default:
						break;
				}
			}
			
			@Override
			public void onSuccess(UserBean data) {
				// In the SuperID flow, login success does not finish yet: the user is kept and the
				// flow goes on to sign-up or bind.
				if (getIntent().getBooleanExtra("ISSUPERID", false)) {
                    //如果用户未注册，则用户去注册（其余情况都是登录），引导用户生成data.getSsotoken()
				    MessageAuthCodeActivity.this.user=data;
				    signupWithSsoToken(data.getSsoTK());
				} else {
				    // Plain login: report success, return the UserBean under "userBean" with
				    // result 250, and close.
				    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin2_result_loginsuccess");
				    // 返回登录结果
	                Intent resultIntent = new Intent();
	                Bundle bundle = new Bundle();
	                bundle.putSerializable("userBean", data);
	                resultIntent.putExtras(bundle);
	                setResult(250, resultIntent);
	                ToastUtils.showToastIf(MessageAuthCodeActivity.this, R.string.login_success, LoginConfig.emailLoginEnabled);
	                finish();
				}
			}
		});
   
    }

    /**
     * 获取参数
     */
    private void setupFromIntent() {
        // Each launch method puts extras, so the bundle is present when the screen is started
        // through them.
        Bundle bundle = getIntent().getExtras();
        hasPassword = bundle.getBoolean("HASPASSWORD");
        if (hasPassword) {
            // 报点
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_Signup3_PV");
            // PASSWORD is read only here, so a password passed with hasPassword false is ignored.
            password = bundle.getString("PASSWORD");
        } else {
            // 报点
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin2_PV");
        }
        
        cookieId = bundle.getString("COOKEID");
        verificationCode = bundle.getString("VERFICATION");
        phone = bundle.getString("PHONE");
        
        Logger.log("YDD", "phone" + phone);
        // Email mode means a non-CN country and a "@" in the target. The same test is repeated in
        // onClick and in the handler, so all three must change together.
        if (!PhoneUtils.isCnCountry() && phone.contains("@")) {
        	titleText.setText(R.string.message_login_authcode_title_email);
        	// The first countdown text shows 60 to match the initial countdownSeconds; the first
        	// handler tick shows 60 again before counting down.
        	countdownText.setText(String.format(getResources().getString(R.string.countdown_get_again_text_one_email), 60));
        	phoneText.setText(PhoneUtils.maskEmail(phone));
        } else {
            // SuperID: no countdown starts here. The captcha dialog opens at once, and its confirm
            // stores the captcha, sends the SMS and marks captchaPending. A successful send then
            // starts the countdown.
            if (getIntent().getBooleanExtra("ISSUPERID", false)) {
                titleText.setText(R.string.message_login_authcode_title);
                phoneText.setText(PhoneUtils.maskPhone(phone));
                countdownText.setText(String.format(getResources().getString(R.string.countdown_get_again_text_one), 60));
                //验证码弹窗
                captchaDialog = new VerificationCodeDialog(this, new VerificationCodeDialog.OnVerifyListener() {
                    @Override
                    public void onConfirm(final String verificationCode, final String cookieId) {
                        titleText.setText(R.string.message_login_authcode_title);
                        MessageAuthCodeActivity.this.verificationCode = verificationCode;
                        MessageAuthCodeActivity.this.cookieId =cookieId;
                        // sendSmsCode is asynchronous, so captchaPending, set on the next line, is
                        // already true when its response arrives.
                        sendSmsCode();
                        captchaPending = true;
                    }
                });
                captchaDialog.show();
            }else{
                titleText.setText(R.string.message_login_authcode_title);
                phoneText.setText(PhoneUtils.maskPhone(phone));
                countdownText.setText(String.format(getResources().getString(R.string.countdown_get_again_text_one), 60));
            }
        }

        // Non-SuperID flows start the countdown tick after 1 s and show the keyboard after 0.5 s.
        if (!getIntent().getBooleanExtra("ISSUPERID", false)){
            handler.sendEmptyMessageDelayed(STATE_MESSAGE_LOGIN, 1000);
            handler.sendEmptyMessageDelayed(STATE_FACE_LOGIN, 500);
            // 不支持动态权限申请，直接注册短信监听器接收短信
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before runtime permissions existed, READ_SMS is granted at install, so the
                // observer is registered directly here. From M onward it is registered in onCreate
                // or onRequestPermissionsResult instead.
                smsObserver = new SmsCodeObserver(this, handler, authCodeEditText);
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
            }
        }
    }

    /*** 获取个人信息 **/
    private void fetchPersonalInfo(final String uid, final String  ssoTK) {
        // Runs after a successful registration. It fetches the profile by uid and builds the
        // returned UserBean from it. The SSO token comes from the registration response and the
        // password from the extras.
        LoginApi.getInstance().getUserInfoByUid(uid,
                new NoOpResponseListener<PersonalInfoBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<PersonalInfoBean> request, PersonalInfoBean response, UrlConfigBean ssoBean,
                    VolleyResponse.NetworkResponseState state) {
                // The base listener runs first, before this screen's own handling.
                super.onNetworkResponse(request, response, ssoBean, state);
                // Only SUCCESS with a non-null response returns a result. SUCCESS with a null
                // response leaves the screen open with no message.
                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    if (response != null) {
                        UserBean bean = new UserBean();
                        bean.setUsername(response.getUsername());
                        bean.setUid(response.getUid());
                        bean.setStatus(response.getStatus());
                        bean.setPicture(response.getPicture());
                        bean.setPicture200x200(response.getPicture200x200());
                        bean.setPicture70x70(response.getPicture70x70());
                        bean.setPicture50x50(response.getPicture50x50());
                        bean.setNickname(response.getNickname());
                        bean.setMobile(response.getMobile());
                        bean.setEmail(response.getEmail());
                        bean.setSsoTK(ssoTK);
                        ToastUtils.showToastIf(MessageAuthCodeActivity.this,
                                R.string.login_success, LoginConfig.phoneLoginEnabled);
                        bean.setPw(password);
                        // Marking the bean as a registration lets the receiver tell it apart from
                        // login results, which use the same result code 250.
                        bean.setIsRegister(true);
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userBean", bean);
                        resultIntent.putExtras(bundle);
                        setResult(250, resultIntent);
                        // PersonalInfoActivity is started with request code 88 from this activity.
                        // This activity finishes on the next line, whether or not that screen was
                        // opened.
                        if (openPersonalInfo) {
                            PersonalInfoActivity.startWithSkip(MessageAuthCodeActivity.this,
                                    response.getUid(), bean.getSsoTK(),
                                    88);
                        }
                        finish();
                    }

                } else {
                    // On failure, the toast shows ssoBean.url when it is non-empty; otherwise it
                    // shows the offline message.
                    if (ssoBean != null && !TextUtils.isEmpty(ssoBean.url)) {
                        ToastUtils.showToast(MessageAuthCodeActivity.this,
                                ssoBean.url);
                    } else {
                        ToastUtils.showToast(
                                MessageAuthCodeActivity.this, R.string.net_no);
                    }
                }
            }
        });
    }

    // 显示账户冻结解除弹窗
    private void showAccountFrozenDialog() {
        // The dialog's positive button opens the find-password web page through WebViewNavigator.
        CommonDialog dialog = new CommonDialog(this).init();
        dialog.setTitle(getString(R.string.account_freeze_prompt_dialog_title))
                .setContent(getString(R.string.account_freeze_prompt_dialog_content))
                .setPositiveText(getString(R.string.account_freeze_prompt_dialog_Yesbutton)).setListener(new DialogClickListener() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        WebViewNavigator.openFindPassword(MessageAuthCodeActivity.this);
                    }
                });
    }

    /** 注册功能(设置密码完成) */
    private void registerAccount() {

        // Offline, it shows a toast and returns without a request, as the other senders do.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(this, R.string.net_no);
            return;
        }
        // NETWORK_ONLY with a NullStore means the registration reply is neither read from nor
        // written to a cache. Params are the fixed "1.0", the phone, the password and the typed
        // code; UserParser builds the UserBean.
        JsonBeanRequest<UserBean> request = new JsonBeanRequest<UserBean>(UserBean.class);
        request.setManner(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setStore(new NullStore())
                .setUrl(SsoUrlBuilder.getInstance().getRegUserUrl())
                .setParams(SsoUrlBuilder.getInstance().buildLoginParams(
                        "1.0", phone, password,
                        authCodeEditText.getText().toString().trim()))
                .setParser(new UserParser())
                .setListener(new NoOpResponseListener<UserBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean response, UrlConfigBean ssoBean,
                            VolleyResponse.NetworkResponseState responseState) {
                        Logger.log("ZSM", "doRegisterTask onNetworkResponse == " + responseState);
                        Logger.log("ZSM", "doRegisterTask hull == " + ssoBean.url);
                        switch (responseState) {
                        case SUCCESS:
                            if (response != null) {
                                // Status 0 is a failure: code 1022 clears the field, the server
                                // message is shown, and the error code is reported. Any other
                                // status goes on to fetch the profile with the new uid and SSO
                                // token.
                                if (response.getStatus() == 0) {
                                    // 注册失败提示
                                    if (response.getErrorCode() == 1022) {
                                        authCodeEditText.setText("");
                                    }
                                    ToastUtils.showToast(MessageAuthCodeActivity.this, response.getMessage());
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_Signup3_result_"
                                            + response.getErrorCode());
                                } else {
                                    // 报点
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
                                            + "_page_Signup3_result_SignupSuccess");
                                    fetchPersonalInfo(response.getUid(),response.getSsoTK());
                                }
                            }
                            break;
                        // Each of these non-success states shows the same offline toast.
                        case RESULT_NOT_UPDATE:
                        case NETWORK_NOT_AVAILABLE:
                        case NETWORK_ERROR:
                        case RESULT_ERROR:
                        case PRE_FAIL:
                            ToastUtils.showToast(MessageAuthCodeActivity.this, R.string.net_no);
                            break;
                        default:
                            break;
                        }
                    }
                }).send();
    }

    /** 获取验证码 **/
    private void sendSmsCode() {

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(this, R.string.net_no);
            return;
        }
        // The action type sent with the code request follows hasPassword: "reg" for registration,
        // "shortloginreg" for login.
        String actionType = hasPassword ? "reg" : "shortloginreg";
        LoginApi.getInstance().sendClientCode(phone, verificationCode, cookieId, actionType,
                new NoOpResponseListener<ClientSendCodeBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean response,
                    UrlConfigBean ssoBean, VolleyResponse.NetworkResponseState state) {

                Logger.log("ZSM getAuthCodeClick ==  " + state);
                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    if (response != null) {

                        // Success compares the status string with "1". It resets captchaPending
                        // and the countdown to 60, posts the first tick after 1 s, and dismisses
                        // any captcha dialog.
                        if ("1".equals(response.getStatus())) {
                            // 报点
                            if (hasPassword) {
                                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
                                        + "_page_Signup3_result_captcharight");
                                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
                                        + "_page_Signup3_result_SMSSendSuccess");
                            } else {
                                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
                                        + "_page_SMSlogin2_result_captcharight");
                                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
                                        + "_page_SMSlogin2_result_SMSSendSuccess");
                            }
                            ToastUtils.showToast(MessageAuthCodeActivity.this, R.string.message_send_success);
                            captchaPending = false;
                            countdownSeconds = 60;
                            handler.sendEmptyMessageDelayed(STATE_MESSAGE_LOGIN, 1000);
                            if (captchaDialog != null) {
                                captchaDialog.dismiss();
                            }
                        } else {
                            // Codes 1037/1048 need a captcha: an already showing dialog gets a new
                            // image, otherwise a new dialog is built whose confirm retries this
                            // send with the entered captcha.
                            if (response.getErrorCode() == 1037 || response.getErrorCode() == 1048) {
                                if (captchaDialog != null && captchaDialog.isShowing()) {
                                    captchaDialog.refreshCaptcha();
                                    if (hasPassword) {
                                        // 报点
                                        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
                                                + "_page_Signup3_result_captchawrong");
                                    } else {
                                        // 报点
                                        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
                                                + "_page_SMSlogin2_result_captchawrong");
                                    }
                                } else {
                                    captchaDialog = new VerificationCodeDialog(MessageAuthCodeActivity.this,
                                            new VerificationCodeDialog.OnVerifyListener() {
                                        @Override
                                        public void onConfirm(final String verificationCode, final String cookieId) {
                                            if (getIntent().getBooleanExtra("ISSUPERID", false)) {
                                                titleText.setText(R.string.message_login_authcode_title);
                                            }
                                            MessageAuthCodeActivity.this.verificationCode = verificationCode;
                                            MessageAuthCodeActivity.this.cookieId = cookieId;
                                            sendSmsCode();
                                            captchaPending = true;
                                        }

                                    });
                                    // The dialog is shown only while the activity is still alive,
                                    // and an exception from show is caught so the response handler
                                    // still completes.
                                    if (!isFinishing() && !isRestricted()) {
                                        try {
                                            captchaDialog.show();
                                            StatisticsReporter.reportClickEvent(hasPassword ? GlobalConfig.userAgent
                                                    + "_page_Signup3_captcha"
                                                    : GlobalConfig.userAgent + "_page_SMSlogin2_captcha");
                                        } catch (Exception e) {
                                        }

                                    }
                                }
                                // Trace: first failure with 1037 → captchaPending is false →
                                // return, with only the captcha visible. User confirms → pending
                                // is set true → the retry fails again with 1037 → the dialog is
                                // refreshed and the flow falls through, so the flag is cleared and
                                // the server message is shown.
                                if (!captchaPending) {
                                    return;
                                }
                            }
                            // Reached for any other error code, or for a 1037/1048 failure of a
                            // captcha-backed retry.
                            captchaPending = false;
                            ToastUtils.showToast(MessageAuthCodeActivity.this, response.getMessage());
                        }
                    }
                }
            }
        });
    }
    
    /** 获取验证码 **/
    private void sendEmailCode() {
        // Email version of sendSmsCode, with the same countdown and captcha handling. It has no
        // action type, and each failure reports EmailSendFail before the error code is checked.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(this, R.string.net_no);
            return;
        }
        LoginApi.getInstance().sendEmailCode(phone, verificationCode, cookieId,
                new NoOpResponseListener<ClientSendCodeBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean response, UrlConfigBean bean,
                    VolleyResponse.NetworkResponseState state) {
                Logger.log("YDD doGetEmailAuthCodeTask ==  " + state);
                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    if (response != null) {
                        if ("1".equals(response.getStatus())) {
                            // 报点
                        	StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
									+ "_page_Signup3_result_EmailSendSuccess");
                        	ToastUtils.showToast(MessageAuthCodeActivity.this, R.string.email_send_success);
                            captchaPending = false;
                            countdownSeconds = 60;
                            handler.sendEmptyMessageDelayed(STATE_MESSAGE_LOGIN, 1000);
                            if (captchaDialog != null) {
                                captchaDialog.dismiss();
                            }
                        } else {
                        	StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_Signup3_result_EmailSendFail");
                            if (response.getErrorCode() == 1037 || response.getErrorCode() == 1048) {
                                if (captchaDialog != null && captchaDialog.isShowing()) {
                                    captchaDialog.refreshCaptcha();
                                    // 报点
                                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent
                                            + "_page_SMSlogin2_result_captchawrong");

                                } else {
                                    captchaDialog = new VerificationCodeDialog(MessageAuthCodeActivity.this,
                                            new VerificationCodeDialog.OnVerifyListener() {
                                        @Override
                                        public void onConfirm(final String verificationCode, final String cookieId) {
                                            MessageAuthCodeActivity.this.verificationCode = verificationCode;
                                            MessageAuthCodeActivity.this.cookieId = cookieId;
                                            // The retry after a captcha goes back through
                                            // sendEmailCode, so it keeps the email path.
                                            sendEmailCode();
                                            captchaPending = true;
                                        }

                                    });
                                    if (!isFinishing() && !isRestricted()) {
                                        try {
                                            captchaDialog.show();
                                        } catch (Exception e) {
                                        }

                                    }
                                }
                                if (!captchaPending) {
                                    return;
                                }
                            }
                            captchaPending = false;
                            ToastUtils.showToast(MessageAuthCodeActivity.this, response.getMessage());
                        }
                    }
                }
            }
        });
    }


    @Override
    public void afterTextChanged(Editable s) {
    	// Submission happens only when the length becomes exactly 6. Deleting one character and
    	// retyping it sends the request again, and a length above 6 sends nothing.
    	int length = s.length();
        if (length == 6) {
            Logger.log("YDD", "edittext=1=" + authCodeEditText.getText().toString().trim());
            if (hasPassword) {
                // 报点
                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_Signup3_autocheck");
                registerAccount();
            } else {
                // 报点
                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin2_autocheck");
                // A non-empty verificationCode counts as captcha already used, so
                // loginWithAuthCode drops the captcha fields.
                loginWithAuthCode(!TextUtils.isEmpty(verificationCode));
            }
        }
        
        // Redraws all six cells after every edit. For "123", cells 0 to 2 show 1, 2, 3 with blue
        // lines and cells 3 to 5 are empty with grey lines; characters past the sixth are not
        // drawn.
        for (int i = 0; i < 6; i++) {
        	if(i < length){
            digitViews.get(i).setText(""+s.charAt(i));
            lineViews.get(i).setBackgroundColor(getResources().getColor(R.color.login_color_0f93de));
        	}else {
                digitViews.get(i).setText("");
                lineViews.get(i).setBackgroundColor(getResources().getColor(R.color.letv_color_a0a0a0));
        	}
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        // finish only schedules the close, so the statistics report below still runs.
        if (v == backImage) {
            finish();
            if (hasPassword) {
                // 报点
                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_Signup3_click_back");
            } else {
                // 报点
                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin2_click_back");
            }
        }

        // Resend is reachable only while resendText is visible, which the handler allows once the
        // countdown has run out.
        if (v == resendText) {
        	if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(this, R.string.net_no);
                return;
            }
            if (hasPassword) {
                // 报点
                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_Signup3_click_resend");
            } else {
                // 报点
                StatisticsReporter.reportClickEvent(GlobalConfig.userAgent + "_page_SMSlogin2_click_resend");
            }
            // Email mode resends by email and returns before the SMS send.
            if (!PhoneUtils.isCnCountry() && phone.contains("@")) {
            	sendEmailCode();
            	return;
            }
            sendSmsCode();
        }
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper and may
     * touch views. onDestroy clears all its pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case STATE_FACE_LOGIN:
                // The keyboard is shown after a delay, once the field has focus from initViews.
                InputMethodManager inputManager = (InputMethodManager) authCodeEditText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(authCodeEditText, 0);
                break;
            case STATE_MESSAGE_LOGIN:
                // Each tick shows the current value and then decrements it. From 60, the text
                // shows 60, 59, … 1 on successive seconds; the tick that finds 0 ends the
                // countdown.
                if (countdownSeconds > 0) {
                	if (!PhoneUtils.isCnCountry() && phone.contains("@")) {
                		countdownText.setText(String.format(getString(R.string.countdown_get_again_text_one_email), countdownSeconds));
                	} else {
                		countdownText.setText(String.format(getString(R.string.countdown_get_again_text_one), countdownSeconds));
                    }
                    resendText.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(STATE_MESSAGE_LOGIN, 1000);
                    countdownSeconds--;
                } else {
                    // Clears any queued tick so no second countdown keeps running, then resets the
                    // value to 60 for the next send.
                    handler.removeMessages(STATE_MESSAGE_LOGIN);
                    if (!PhoneUtils.isCnCountry() && phone.contains("@")) {
                    	countdownText.setText(getResources().getString(R.string.countdown_get_again_text_email));
                    } else {
                    	countdownText.setText(getResources().getString(R.string.countdown_get_again_text_message));
                    }
                    countdownSeconds = 60;
                    // The resend view gets the selector colors, is enabled and becomes visible;
                    // during the countdown it is hidden.
                    ColorStateList regainVerificationCodeTextColorList = getResources().getColorStateList(
                            R.drawable.letvloginsdk_blue_clicked_text_selecter);
                    resendText.setTextColor(regainVerificationCodeTextColorList);
                    resendText.setEnabled(true);

                    resendText.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_REGISTER:
                final Editable text = authCodeEditText.getText();
                // Posted 200 ms after a touch whose listener returns false, so this runs after the
                // EditText has placed the cursor and moves it to the end.
                Selection.setSelection(text, text.length());
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An "en-us" language picks the English layout. Both layouts must contain every view id
        // that initViews looks up.
        setContentView("en-us".equals(GlobalConfig.language) ? R.layout.message_login_authcode_en_activity :  R.layout.message_login_authcode_activity);
        // Views must be bound before the observer is created, since it receives authCodeEditText.
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M onward READ_SMS needs a runtime grant. Without it, a request goes out with
            // code 111 and onRequestPermissionsResult registers the observer later; with it, the
            // observer is registered now.
            if (ContextCompat.checkSelfPermission(this, REQUIRED_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 111);
            } else {
                smsObserver = new SmsCodeObserver(this, handler, authCodeEditText);
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only an observer that was actually created, since every path that creates
        // one also registers it.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        // Cancels queued requests carrying these three tags, so their responses do not reach a
        // destroyed activity.
        VolleyManager.getRequestQueue().cancelAll("superIdLoginTokenByCode");
        VolleyManager.getRequestQueue().cancelAll("superIdLoginBind");
        VolleyManager.getRequestQueue().cancelAll("sendEmailCode");
        if (handler != null) {
            // Removes pending countdown, keyboard and cursor messages, so no tick updates views
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        PhoneUtils.clearInputMethodViews(this);
    }

    private void initViews() {

        countdownText = (TextView) findViewById(R.id.countdown_text);
        resendText = (TextView) findViewById(R.id.get_authcode_text_again);
        backImage = (ImageView) findViewById(R.id.imageView_Back);
        resendText.setOnClickListener(MessageAuthCodeActivity.this);
        backImage.setOnClickListener(MessageAuthCodeActivity.this);

        authCodeEditText = (EditText) findViewById(R.id.edittext);

        authCodeEditText.addTextChangedListener(MessageAuthCodeActivity.this);

        authCodeEditText.setFocusable(true);
        authCodeEditText.setFocusableInTouchMode(true);
        authCodeEditText.requestFocus();
        // Returns false, so the EditText still handles the touch itself; only the cursor move is
        // added afterwards.
        authCodeEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.sendEmptyMessageDelayed(STATE_REGISTER, 200);
                return false;
            }
        });
        phoneText = (TextView) findViewById(R.id.send_message_phone_text);
        titleText = (TextView) findViewById(R.id.message_login_authcode_title_text);

        // The order of the add calls fixes each cell's index in afterTextChanged: text1 is index
        // 0, up to text6 at index 5.
        digitViews.add((TextView) findViewById(R.id.text1));
        digitViews.add((TextView) findViewById(R.id.text2));
        digitViews.add((TextView) findViewById(R.id.text3));
        digitViews.add((TextView) findViewById(R.id.text4));
        digitViews.add((TextView) findViewById(R.id.text5));
        digitViews.add((TextView) findViewById(R.id.text6));
        
        lineViews.add((TextView) findViewById(R.id.t1));
        lineViews.add((TextView) findViewById(R.id.t2));
        lineViews.add((TextView) findViewById(R.id.t3));
        lineViews.add((TextView) findViewById(R.id.t4));
        lineViews.add((TextView) findViewById(R.id.t5));
        lineViews.add((TextView) findViewById(R.id.t6));

        // Runs last because it writes to titleText, phoneText and countdownText, which are bound
        // above.
        setupFromIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, and the request code is not. A denial or an empty
        // result (a cancelled request) closes the screen instead of continuing without SMS
        // reading.
        if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
            smsObserver = new SmsCodeObserver(this, handler, authCodeEditText);
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        }else{
            finish();
        }
    }
}

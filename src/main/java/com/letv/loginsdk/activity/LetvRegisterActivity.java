/*
 * Runs the first step of sign-up: the user types a phone number, or an email outside the China
 * area, picks a country area, and taps next to ask the server whether that account already exists.
 * Unregistered accounts go on to LetvRegisterPasswordActivity. The country code and flag URL are
 * shared state: updateCountryArea seeds them, the country picker's result replaces them, and
 * checkMobileRegistered reads them. The static closeButtonMode is set by start and read once the
 * activity is created. Tapping next disables the button and shows a spinner, and every exit path
 * of the check restores it.
 */
package com.letv.loginsdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 手机注册第一步
 */
public class LetvRegisterActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener{
    /**
     * Holds the typed account, a phone number or an email. submitPhoneNumber and its checks read
     * it, and PhoneTextWatcher reacts to each edit.
     */
    private ClearEditText phoneNumberEdit;
    private ImageView phoneNumberIcon;
    private ImageView phoneCodeImage;
    private Button registButton;
    private ImageView backButton;
    private ImageView topIcon;
    /**
     * Underline of the input. checkPhoneInput turns it red on empty input, and PhoneTextWatcher
     * sets it back to grey once text appears.
     */
    private TextView phoneNumberLine;
    private ImageView closeButton;
    private TextView messageRegisterText;
    private ImageView messageRegisterIcon;
    private TextView servicePhoneNumber;
    private TextView serviceAgreementText;
    private LinearLayout servicePhoneLayout;
    private RelativeLayout phoneCodeLayout;
    private Context context;
    /**
     * Country area code with its leading zeros. updateCountryArea and the country picker's result
     * replace it; checkMobileRegistered leaves it off the number it sends only when it equals
     * "0086".
     */
    private String countryCode = "0086";
    /**
     * Flag image location; it is passed to ChooseCountryAreaActivity and replaced by that screen's
     * result.
     */
    private String countryImageUrl = "http://images.example/flags/default.png";
    private RelativeLayout loadingLayout;
    /**
     * Typed account with any matching country prefix removed. It is a field so the asynchronous
     * callback in checkMobileRegistered can rebuild the same number.
     */
    private String accountName;
    /**
     * Static, so it is shared by every instance. It picks the close or the back button and is
     * forwarded to the password step.
     */
    static private boolean closeButtonMode;

    /**
     * Uses the request code from LoginCallbackManager, so the result reaches the caller's
     * onActivityResult. The flag is stored after the launch call and read later when
     * updateCountryArea runs.
     */
    public static void start(Activity activity,boolean isCloseButtonMode) {
        Intent intent = new Intent(activity, LetvRegisterActivity.class);
        activity.startActivityForResult(intent, LoginCallbackManager.getInstance().getRequestCode());
        closeButtonMode = isCloseButtonMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letv_register_activity);

        // One page-view event per creation, prefixed with the user agent.
        StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_Signup1_PV");

        initViews();
    }


    /**
     * Rejects only empty text; format checks come later in the email and mobile paths. On empty
     * text it shows a toast, focuses the field and marks the underline red.
     */
    private boolean checkPhoneInput(String phone) {
        if ( TextUtils.isEmpty(phone) ) {
            ToastUtils.showToast(context,R.string.input_phone_num);
            phoneNumberEdit.requestFocus();
            phoneNumberLine.setBackgroundResource(android.R.color.holo_red_light);
            return false;
        }
        return true;
    }

    /**
     * Binds every view and routes their clicks to onClick. The hotline row is hidden when no
     * hotline is stored; otherwise it shows the number that the dial click uses.
     */
    private void initViews() {
        context = this;
        phoneNumberLine = (TextView)findViewById(R.id.phone_number_line_tv);
        messageRegisterText = (TextView)findViewById(R.id.message_register_tv);
        messageRegisterIcon = (ImageView)findViewById(R.id.message_register_iv);
        phoneNumberEdit = (ClearEditText)findViewById(R.id.phone_number_edittext);
        phoneNumberIcon = (ImageView)findViewById(R.id.phone_number_iamgeview);
        phoneCodeLayout = (RelativeLayout)findViewById(R.id.phone_code_relativelayout);
        phoneCodeImage = (ImageView)findViewById(R.id.phone_code_imageview);
        registButton = (Button)findViewById(R.id.regist_btn);
        backButton = (ImageView)findViewById(R.id.imageView_registerActivity_Back);
        closeButton = (ImageView)findViewById(R.id.imageView_registerActivity_Close);
        servicePhoneLayout = (LinearLayout)findViewById(R.id.service_phone_layout);
        servicePhoneNumber = (TextView)findViewById(R.id.service_phonenumber);
        servicePhoneNumber.setPaintFlags(servicePhoneNumber.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        serviceAgreementText = (TextView)findViewById(R.id.click_service_agreement);
        serviceAgreementText.setPaintFlags(serviceAgreementText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        loadingLayout = (RelativeLayout)findViewById(R.id.button_loading_layout);
        topIcon = (ImageView)findViewById(R.id.top_icon);

        //事件初始化setting
        serviceAgreementText.setOnClickListener(this);
        servicePhoneNumber.setOnClickListener(this);
        phoneNumberEdit.addTextChangedListener(new PhoneTextWatcher());
        messageRegisterText.setOnClickListener(this);
        messageRegisterIcon.setOnClickListener(this);
        phoneCodeLayout.setOnClickListener(this);
        registButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Starts disabled; PhoneTextWatcher enables it once the field has text.
        registButton.setEnabled(false);
        registButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
        // Must run after the views are bound, because it writes to them.
        updateCountryArea();
        //初始化客服电话
        if(TextUtils.isEmpty(LoginPrefs.getInstance().getHotLine())){
             servicePhoneLayout.setVisibility(View.GONE);
        }else{
           servicePhoneNumber.setText(LoginPrefs.getInstance().getHotLine());
        }
    }
    /** 更新国家区域号码**/
    private void updateCountryArea() {
        // Reads the current area from PhoneUtils and loads its flag. For China it shows the SMS
        // entry, hotline and code picker with a phone hint. Otherwise it uses an account hint and
        // hides the picker until PhoneTextWatcher sees numeric input.
        CountryAreaBeanList.CountryAreaBean bean = PhoneUtils.getCurrentCountryArea();
        countryCode = bean.getCountryAreaId();
        countryImageUrl = bean.getCountryAreaImage();
        // The image loads asynchronously; a null bitmap keeps whatever image is already shown.
        ImageLoader.getInstance().loadImage(bean.getCountryAreaImage(), new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if ( null != bitmap) {
                    phoneCodeImage.setImageBitmap(bitmap);
                }
            }
        });

        if (PhoneUtils.isCnCountry()) {//中国区号
            messageRegisterText.setVisibility(View.VISIBLE);
            messageRegisterIcon.setVisibility(View.VISIBLE);
            servicePhoneLayout.setVisibility(View.VISIBLE);
            phoneCodeLayout.setVisibility(View.VISIBLE);
            phoneNumberEdit.setHint(R.string.phone_number_hint_text);
            phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_phone));

        }else{
            phoneNumberEdit.setHint(R.string.login_number_hint_text);
            phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_account));
            phoneCodeLayout.setVisibility(View.GONE);
        }
        // Runs only outside the US area. On Android M and later, missing permissions are collected
        // and requested in one call with code 111. For example, if only the two storage
        // permissions are missing, they alone are requested, and the field is still auto-filled
        // because READ_PHONE_STATE is held. Below M there are no runtime grants, so it auto-fills
        // directly.
        if ( !PhoneUtils.isUsCountry() ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                List<String> needRequestPermissions = new ArrayList<>();
                for (int i=0; i<requiredPermissions.length; i++) {
                    if ( !PhoneUtils.hasPermission(getApplicationContext(),requiredPermissions[i]) ) {
                        needRequestPermissions.add(requiredPermissions[i]);
                    } else {
                        if(PhoneUtils.hasPermission(getApplicationContext(),Manifest.permission.READ_PHONE_STATE)) {
                            autoFillPhoneNumber();
                        }
                    }
                }
                if ( needRequestPermissions.size() != 0 ) {
                    ActivityCompat.requestPermissions(this,needRequestPermissions.toArray(new String[needRequestPermissions.size()]),111);
                }
            } else {
                autoFillPhoneNumber();
            }
        }
        //登录SDK 动态加载Logo图标
        topIcon.setImageResource(LoginSdkConfig.getInstance().getLogoResId());
        if(closeButtonMode){//点击按钮显示逻辑
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }else{
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }
    }


    /**
     * Permissions checked in updateCountryArea. Holding READ_PHONE_STATE is what allows auto-fill.
     */
    private static final String [] requiredPermissions = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Matches each permission to the grant at the same index. Only a granted READ_PHONE_STATE
     * leads to an action, auto-filling the number; other outcomes change nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int i=0; i<permissions.length; i++) {
            if ( grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                if ( permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    autoFillPhoneNumber();
                }
            } else {
                int grantResult = grantResults[i];
            }
        }
    }

    /**
     * Takes the device number from PhoneUtils.stripCountryCode; an empty result leaves the field
     * untouched. setText fires PhoneTextWatcher, which enables the next button, and the code
     * picker is made visible.
     */
    private void autoFillPhoneNumber() {

        String phone = PhoneUtils.stripCountryCode(getApplicationContext());
        if ( !TextUtils.isEmpty(phone) ) {
            phoneNumberEdit.setText(phone);
            if (PhoneUtils.isCnCountry()) {//中国区号
                phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_phone_input));
            } else {
                phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_account_input));
            }
            phoneCodeLayout.setVisibility(View.VISIBLE);
        }
    }


    //提交手机号码，检测是否已注册
    private void submitPhoneNumber() {
        // onClick disabled the button and showed the spinner before calling this. Each early
        // return therefore restores the text, hides loading and re-enables the button.
        String phoneNumber = phoneNumberEdit.getText().toString();
        if ( !checkPhoneInput(phoneNumber) ) {
            registButton.setText(R.string.next_step);
            loadingLayout.setVisibility(View.GONE);
            registButton.setEnabled(true);
            return ;//退出流程，避免无效的操作
        }
        /*需要走网络接口******************************* 后台检测是否已经注册*******************************************/
        if(NetworkUtils.isNetworkAvailable()){
            String userName = phoneNumberEdit.getText().toString().trim();
            //邮箱检测
            if(!PhoneUtils.isCnCountry()&& !"+".equals(userName.substring(0,1))){
                if(!PhoneUtils.isAllDigits(userName)){
                    checkEmailRegistered();
                }else{
                    checkMobileRegistered();
                }
            }else{
                checkMobileRegistered();
            }
        }else{
            // No network: the button is restored and no request is sent.
            registButton.setText(R.string.next_step);
            loadingLayout.setVisibility(View.GONE);
            registButton.setEnabled(true);
            ToastUtils.showToast(context,R.string.net_no);
        }
    }
    /** 邮箱检测*/
    private void checkEmailRegistered() {
        // Validates the email format locally first; an invalid address restores the button without
        // any request.
        boolean booleanEmailValid = PhoneUtils.isEmailValid(phoneNumberEdit.getText().toString().trim());
        if(!booleanEmailValid) {
            ToastUtils.showToast(this,R.string.email_error_tip);
            registButton.setText(R.string.next_step);
            loadingLayout.setVisibility(View.GONE);
            registButton.setEnabled(true);
            return;
        }
        LoginApi.getInstance().checkEmailExit(phoneNumberEdit.getText().toString().trim(), new NoOpResponseListener<ChechMobBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<ChechMobBean> request, ChechMobBean response, UrlConfigBean urlConfigBean, VolleyResponse.NetworkResponseState state) {
                // Restores the button before branching, so every response leaves it usable again.
                registButton.setText(R.string.next_step);
                loadingLayout.setVisibility(View.GONE);
                registButton.setEnabled(true);
                if ( state == VolleyResponse.NetworkResponseState.SUCCESS ) {
                    // Result "0" opens the password step with the trimmed email; any other result
                    // shows the text in urlConfigBean.url as a toast.
                    if ( response.getResult().equals("0")) {
                        LetvRegisterPasswordActivity.start(LetvRegisterActivity.this,closeButtonMode,phoneNumberEdit.getText().toString().trim());
                    } else {
                        ToastUtils.showToast(context,urlConfigBean.url);
                    }
                } else {
                    // Failure: reports an event suffixed with urlConfigBean.pageSize and shows the
                    // url text only when it is non-empty.
                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"page_Singup1_result_other_"+urlConfigBean.pageSize);
                    if ( !TextUtils.isEmpty(urlConfigBean.url)) {
                        ToastUtils.showToast(context,urlConfigBean.url);
                    }
                }
            }
        });

    }

    /** 手机号检测 */

    private void checkMobileRegistered() {

        // Length including the zeros, e.g. 4 for "0086"; the zero-stripped code is shorter, e.g.
        // "86".
        int toCountryCodeCounts = countryCode.length();
        // Drops the leading zeros of countryCode, giving the form typed after '+'.
        // Example: "0086" yields "86", and "0020" yields "20".
        String countryCodeCounts = countryCode.replaceFirst("^0+", ""); //去掉区号开头的0
        // Removes a country prefix typed by the user. With code "0086": "0086123456" matches the
        // first branch and becomes "123456". "+86123456" has length 9, which is greater than 5,
        // and "86" equals substring(1,3), so it also becomes "123456". "123456" is left unchanged.
        // Text containing "@" never takes the first branch.
        accountName = phoneNumberEdit.getText().toString().trim();
        //判定用户输入的是邮箱还是手机号
        if(!accountName.contains("@")&&!"+".equals(accountName.substring(0,1))&&
                accountName.length()>=toCountryCodeCounts&& countryCode.equals(accountName.substring(0,toCountryCodeCounts))){
            //处理手机号输入带区号
            accountName = accountName.substring(toCountryCodeCounts);
            Logger.log("RegisterDebug","mAccountName=="+accountName);
        }else if("+".equals(accountName.substring(0,1))&& accountName.length() > toCountryCodeCounts+1&&
                countryCodeCounts.equals(accountName.substring(1,countryCodeCounts.length()+1))){
            accountName = accountName.substring(countryCodeCounts.length()+1);
            //处理+开头输入的带区号手机号
        }

        // For "0086" the number is sent bare; other areas are prefixed with the full code, e.g.
        // "0020" plus "123456" gives "0020123456".
        String  phoneNumber = (countryCode.equals("0086")?"":countryCode)+accountName;
        LoginApi.getInstance().checkMobileExit(phoneNumber,new NoOpResponseListener<ChechMobBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<ChechMobBean> request, ChechMobBean response, UrlConfigBean urlConfigBean, VolleyResponse.NetworkResponseState state) {
                registButton.setText(R.string.next_step);
                loadingLayout.setVisibility(View.GONE);
                registButton.setEnabled(true);
                if ( state == VolleyResponse.NetworkResponseState.SUCCESS ) {
                    if ( null != response ) {
                        // "1" marks an existing registration, which gets a toast and an event. Any
                        // other result, including an empty one, moves to the password step with
                        // the same composed number. A null response only restores the button.
                        if ( !TextUtils.isEmpty(response.getResult()) && response.getResult().equals("1")) {

                            ToastUtils.showToast(context, R.string.register_check_mob);//手机号已经注册
                            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_Signup1_result_phoneexist");
                        } else {//表示该手机号码没有注册过
                            LetvRegisterPasswordActivity.start(LetvRegisterActivity.this,closeButtonMode,(countryCode.equals("0086")?"":countryCode)+ accountName);
                        }
                    }
                } else {
                    // Failure: reports an event with the pageSize suffix and shows the url text
                    // only when it is non-empty.
                    StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"page_Signup1_result_other_"+urlConfigBean.pageSize);
                    if ( !TextUtils.isEmpty(urlConfigBean.url)) {
                        ToastUtils.showToast(context,urlConfigBean.url);
                    }
                }
            }
        });

    }
    /**
     * Result code 8192 carries IMAGEDATA and COUNTRYCODE extras. They replace the fields read by
     * the next mobile check, and the flag is reloaded. Hints and icons are not recomputed because
     * updateCountryArea is not called again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 8192) {
            //获取Intent数据
            Bundle bundle = data.getExtras();
            countryImageUrl = bundle.getString("IMAGEDATA");
            countryCode = bundle.getString("COUNTRYCODE");
            ImageLoader.getInstance().loadImage(countryImageUrl,new ImageLoader.BitmapCallback(){
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if(bitmap!=null){
                        phoneCodeImage.setImageBitmap(bitmap);
                    }
                }
            });
        }
        // Result code 250 passes the userBean extra to the registered success callback, then hands
        // the same data to this screen's caller and finishes, so the result moves back up the
        // chain of screens.
        if (resultCode == 250) {
            Logger.log("Debug login success onActivityResult ======== ");
            LoginSuccessCallBack callBack = LoginCallbackManager.getInstance().getLoginSuccessCallBack();
            if ( null != callBack ) {
                callBack.onLoginResult(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS,(UserBean) data.getExtras().get("userBean"));
            }
            setResult(250,data);
            finish();
        }
    }

    /**
     * Chooses the action by comparing the clicked view with each bound view; a view matching none
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if(v==messageRegisterText||v==messageRegisterIcon){
            //短信注册
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_Signup1_click_SMSsignup");
            MessageRegisterActivity.launch(this);

        }else if(v==serviceAgreementText){
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_Signup1_click_TNC");
            if(NetworkUtils.isNetworkAvailable()){
                // The link stays unclickable while the request runs, and is made clickable again
                // only when status 1 opens the returned url.
                serviceAgreementText.setClickable(false);
                LoginApi.getInstance().getServiceAgreementAddress(new NoOpResponseListener<AgreementBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<AgreementBean> request, AgreementBean response, UrlConfigBean urlConfigBean, VolleyResponse.NetworkResponseState state) {
                        if(null != response){
                            if(response.getStatus()==1){
                                WebViewNavigator.openWebUrl(LetvRegisterActivity.this,response.getUrl());
                                serviceAgreementText.setClickable(true);
                            }
                        }
                    }
                });
            }else{
                ToastUtils.showToast(this,R.string.hot_play_error_net_null);
            }
        }else if(v==backButton){
            /*** 返回statistics***/
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_Signup1_click_back");
            finish();
        }else if(v==closeButton){
            // Ends the screen like back, but reports no event.
            finish();
        }else if(v==phoneCodeLayout){
            /*****跳转到选择国家目录*****/
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_Signup1_click_flag");
                if(NetworkUtils.isNetworkAvailable()){
                    // The picker receives the current flag and returns its choice through
                    // onActivityResult with code 8192.
                    ChooseCountryAreaActivity.start(this,countryImageUrl);
                }else{
                    ToastUtils.showToast(this,R.string.net_no);
                }

        }else if(v==registButton){
            /*** 点击以后直接改变按钮状态，避免重复点击**/
            StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_Signup1_click_nextstep");
            // Clears the text, shows the spinner and disables the button before submitting, so
            // repeated taps cannot start a second check; submitPhoneNumber and its callbacks
            // restore the button.
            registButton.setText("");
            loadingLayout.setVisibility(View.VISIBLE);
            registButton.setEnabled(false);
            submitPhoneNumber();
        }else if(v==servicePhoneNumber){
            // ACTION_DIAL only opens the dialer with the hotline filled in, so no call permission
            // is needed.
            Intent intentTel = new Intent();
            intentTel.setAction(Intent.ACTION_DIAL);
            intentTel.setData(Uri.parse("tel:"+servicePhoneNumber.getText().toString()));
            startActivity(intentTel);

        }

    }

    /**
     * On each edit, afterTextChanged works out the icon, the code picker's visibility and the
     * button state from the trimmed text. Empty or whitespace-only text disables the button and
     * restores the plain icons.
     */
    class PhoneTextWatcher implements TextWatcher{

        @SuppressLint("ResourceAsColor")
        @Override
        public void afterTextChanged(Editable s) {
            String mobilesNumber = phoneNumberEdit.getText().toString().trim();
            if(!TextUtils.isEmpty(mobilesNumber)){
                if (PhoneUtils.isCnCountry()) {//中国区号
                    phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_phone_input));
                } else {
                    phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_account_input));
                    // Outside China the picker stays visible for digits, a lone "+", or "+"
                    // followed by digits, as judged by PhoneUtils.isNumeric. For example "+",
                    // "+44" and "0044" keep it, while "a@b" hides it.
                    if(!PhoneUtils.isNumeric(mobilesNumber)&& !("+".equals(mobilesNumber.substring(0,1))&&(mobilesNumber.length()==1 || PhoneUtils.isNumeric(mobilesNumber.substring(1)) ))) {
                        phoneCodeLayout.setVisibility(View.GONE);
                    } else {
                        phoneCodeLayout.setVisibility(View.VISIBLE);
                    }
                }
                phoneNumberLine.setBackgroundResource(R.color.letv_color_b7b7b7);
                registButton.setEnabled(true);
                registButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
                registButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
            }else{
                if (PhoneUtils.isCnCountry()) {//中国区号
                    phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_phone));
                } else {
                    phoneNumberIcon.setImageDrawable(getResources().getDrawable(R.drawable.letvloginsdk_account));
                    phoneCodeLayout.setVisibility(View.GONE);
                }
                registButton.setEnabled(false);
                registButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
                registButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued requests under the three tags used by the email check, the agreement
        // lookup and the mobile check, and clears input-method references held for this activity.
        VolleyManager.getInstance().cancelAll("checkEmailExit");
        VolleyManager.getInstance().cancelAll("serviceAgreementAddress");
        VolleyManager.getInstance().cancelAll("checkMobileExit");
        PhoneUtils.clearInputMethodViews(this);
    }


}

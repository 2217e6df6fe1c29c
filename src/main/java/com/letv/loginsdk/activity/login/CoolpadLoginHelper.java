/*
 * Drives an automatic sign-in on devices whose ROM name property matches coolpadRomName. init
 * stores the context, registers a broadcast receiver and binds the account service, and once the
 * binder arrives a token request goes out over AIDL. The reply reaches tokenCallback and is
 * re-posted to messageHandler, which shows a confirm dialog and stores the decoded SSO token.
 * Confirming checks that token with LoginApi, loads the profile by uid and hands the built
 * UserBean to LoginCallback. Failures along the way end in the single-button error dialog, and
 * release undoes the receiver, the callback registration and the binding.
 */
package com.letv.loginsdk.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.account.uac.sdk.login.service.ILoginInfoService;
import com.account.uac.sdk.login.service.callback.TokenCallback;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.JudgeLoginBean;
import com.zenromex.login.network.bean.PersonalInfoBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.DeviceInfo2;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.Md5Utils;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.R;
import com.letv.loginsdk.callback.DialogClickListener;
import com.letv.loginsdk.util.LoginSdkConfig;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.view.CommonDialog;
import com.letv.tracker2.enums.EventType;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 酷派登录助手类
 * 用于处理酷派手机的自动登录功能
 */
class CoolpadLoginHelper {
    // 日志标签
    private static final String TAG = "CoolpadLogin";
    
    // 上下文和回调
    private Context context;
    /**
     * Set through setLoginCallback and null-checked at every use, so events that arrive before it
     * is set go unreported. onCancel can fire more than once in one flow: when the token reply is
     * handled and again when a dialog button is clicked.
     */
    private LoginCallback loginCallback;
    
    // 酷派服务绑定相关
    private ILoginInfoService coolpadBinder;
    /**
     * Timestamp of the latest token request. It is used inside the request signature and, as a
     * decimal string, as the registerCallback key. release unregisters with this value, so the key
     * it passes is that of the most recent request.
     */
    private long lastRequestTime;
    
    // 用户信息
    private UserBean userBean;
    /**
     * Starts empty rather than null, so the TextUtils.isEmpty checks treat no token and a blank
     * token alike. Only messageHandler fills it, and only from a reply that does not start with
     * noLoginPrefix.
     */
    private String ssoToken = "";
    
    // 酷派ROM检测
    private final String romNameProperty = "ro.product.rom.name";
    private final String coolpadRomName = "JourneyUI";
    private final String systemPropertiesClassName = "android.os.SystemProperties";
    private final String getMethodName = "get";
    /**
     * Passed to SystemProperties.get as its own default, so a missing property yields this value,
     * which never equals coolpadRomName. defaultRomName below is returned only when the reflection
     * itself fails.
     */
    private final String unknownValue = "unknown";
    private final String defaultRomName = "Android";
    
    // 应用配置
    private final String appId = "YOUR_APP_ID";
    /**
     * The receiver filter in init is built from this action, and onReceive checks it again before
     * reading the loginSuccess extra.
     */
    private final String loginAction = "com.coolcloud.uac.LOGIN";
    /**
     * Used twice per request, as the package argument of getToken and inside the signed string, so
     * one field keeps both in step.
     */
    private final String loginPackageName = "com.letv.loginsdk";
    
    // 设备标识（默认值，可用时从系统获取）
    private String imei = "862684030010225";
    /**
     * The shown code uses this only as the first part of the hashed signature string.
     */
    private final String appSecret = "YOUR_APP_SECRET";
    
    // 登录类型常量
    private final int loginTypeDefault = 1;
    /**
     * loginTypeDefault is used for the first request and after a successful broadcast. This type
     * is used only by retryLoginWithoutToken, after a token check fails with pageSize 1014.
     */
    private final int loginTypeNone = 0;
    /**
     * messageHandler drops replies beginning with this prefix without a dialog or token; the
     * callback's onCancel has already fired by then.
     */
    private final String noLoginPrefix = "noLogin";

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        /**
         * 用户信息加载完成回调
         * 
         * @param userBean 用户基本信息
         */
        void onUserInfoLoaded(UserBean userBean);

        /**
         * 等待状态结束时的回调（服务断开、收到结果或点击对话框按钮）
         */
        void onCancel();
    }

    /**
     * 广播接收器
     * 处理酷派登录结果的广播通知
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        // 登录成功的标识键
        private final String loginSuccessKey = "loginSuccess";
        
        // Acts only on broadcasts that carry the loginSuccess extra. True starts a fresh
        // default-type token request, which does nothing if the service is not connected yet;
        // false shows the error dialog.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 检查是否是酷派登录广播
            if (intent.getAction().equals(loginAction) && intent.getExtras().containsKey(loginSuccessKey)) {
                // 判断登录结果
                if (intent.getExtras().getBoolean(loginSuccessKey)) {
                    Logger.log(TAG, "coolpad login success and start zenromex login");
                    // 登录成功，重新请求酷派登录令牌
                    requestCoolpadLogin(loginTypeDefault);
                } else {
                    // 登录失败，显示错误提示
                    Logger.log(TAG, "coolpad login failure and show toast");
                    showErrorDialog();
                }
            }
        }
    };

    /**
     * 酷派服务连接
     * 处理与酷派UAC服务的连接和断开
     */
    private ServiceConnection coolpadConnection = new ServiceConnection() {

        // The binder is stored before the request because requestCoolpadLogin returns silently
        // while coolpadBinder is null. This is the first point in the flow where a token request
        // can actually go out.
        @Override
        public void onServiceConnected(ComponentName comp, IBinder binder) {
            // 服务连接成功，保存Binder引用
            coolpadBinder = ILoginInfoService.Stub.asInterface(binder);
            Logger.log(TAG, "coolpad bind service onServiceConnected mCoolpadBinder " + coolpadBinder);
            // 自动发起登录请求
            requestCoolpadLogin(loginTypeDefault);
        }

        // This only notifies the callback; coolpadBinder keeps its old reference, so release still
        // unregisters and unbinds through it.
        @Override
        public void onServiceDisconnected(ComponentName comp) {
            // 服务断开连接，通知回调
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
            Logger.log(TAG, "coolpad bind service onServiceDisconnected");
        }
    };


    /**
     * 消息处理器，用于处理异步回调
     */
    private Handler messageHandler = new Handler() {
        
        // Runs on the Looper of the thread that constructed the helper, since the no-argument
        // Handler constructor takes that thread's Looper. There are three outcomes. A non-null
        // reply without noLoginPrefix shows the two-button dialog and stores the decoded token. A
        // noLogin reply does nothing more. A null reply shows the network toast or the
        // single-button dialog.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 通知回调
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
            
            if (msg != null) {
                // 处理异步返回的消息
                if (msg.obj != null) {
                    String message = msg.obj.toString();
                    // The dialog is built first and ssoToken is set afterwards. This order works
                    // because onConfirm reads the field only when clicked, after this message has
                    // been fully handled.
                    if (!message.startsWith(noLoginPrefix)) {
                        // 有效的登录信息，显示登录对话框
                        showLoginDialog("", getStringById(R.string.coolpad_dialog_content_tip2), 
                                getStringById(R.string.coolpad_dialog_right_text), 
                                getStringById(R.string.coolpad_dialog_left_text));
                        // 解析并保存SSO令牌
                        ssoToken = Md5Utils.xorTransform(message);
                        // Only whether a token exists is logged, never the token itself.
                        Logger.log(TAG, "mSsoToken :" + (TextUtils.isEmpty(ssoToken) ? "" : "***"));
                    }
                } else {
                    // 网络检查
                    if (!DeviceInfo2.isNetworkAvailable()) {
                        // With no network the user gets only a toast; otherwise the single-button
                        // dialog points to another login method.
                        ToastUtils.showToast(GlobalConfig.application, getStringById(R.string.net_no));
                    } else {
                        // 未获取到结果，提示用户使用其他登录方式
                        showLoginDialog("", getStringById(R.string.coolpad_dialog_content_tip3), 
                                "", getStringById(R.string.login_to_messagelogin_ensure));
                    }
                }
            }
        }
    };

    /**
     * Registered with the remote service under the lastRequestTime key. onResult is an AIDL
     * callback and can arrive on a binder thread, so it only wraps the reply in a Message for
     * messageHandler.
     */
    private TokenCallback tokenCallback = new TokenCallback() {

        @Override
        public void onResult(String message) {
            // The mask here is inverted: an empty reply is printed as it is, and any non-empty
            // reply is printed as ***.
            Logger.log(TAG, "coolpad getToken onResult result = " + (TextUtils.isEmpty(message) ? message : "***"));
            Message msg = new Message();
            // obj may be null, and messageHandler treats a null obj as no result rather than as a
            // token.
            msg.obj = message;
            // 通过Handler切换到其所在线程处理结果
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * 构造函数
     * 初始化酷派登录助手
     */
    CoolpadLoginHelper() {
        
    }

    /**
     * 查询显式服务Intent
     * 根据隐式Intent查找对应的显式Intent,用于绑定服务
     * 通过获取服务的包名和类名,构造显式的Intent,从而确保绑定的服务是正确的
     */
    private Intent queryExplicitServiceIntent(Context context, Intent implicitIntent) {
        // Turns the implicit action into an explicit component, because bindService rejects
        // implicit service intents since Android 5.0.
        PackageManager iPackageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfo = iPackageManager.queryIntentServices(implicitIntent, 0);

        // Returns null unless exactly one service matches. No match, or two or more, both leave
        // the caller to show the error dialog.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;

        ComponentName component = new ComponentName(packageName, className);
        // 通过Component来构建一个显式的Intent
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * 获取字符串资源
     * 
     * @param id 资源ID
     * @return 字符串内容
     */
    private String getStringById(int id) {
        // Resolves against the application context in GlobalConfig, not the stored Activity, so it
        // works even before init has set context.
        return GlobalConfig.application.getString(id);
    }

    /**
     * 获取系统属性
     * 通过反射调用Android系统属性接口
     * 
     * @param property 属性名
     * @param defaultValue 反射失败时返回的值
     * @return 属性值
     */
    private String getSystemProperty(String property, String defaultValue) {
        try {
            try {
                // SystemProperties is a hidden platform class, so it is reached by reflection. Its
                // get(key, default) method is static, so invoke ignores the receiver argument.
                Class<?> spClz = Class.forName(systemPropertiesClassName);
                // 通过反射调用SystemProperties.get方法
                Method method = spClz.getMethod(getMethodName, String.class, String.class);
                String value = (String) method.invoke(spClz, property, unknownValue);
                return value;
            } catch (Exception e) {
                // Reflective failures return the caller's default. The outer Throwable catch also
                // covers Errors, which the inner Exception catch lets through.
                e.printStackTrace();
                return defaultValue;
            }
        } catch (Throwable t) {
        }
        return defaultValue;
    }

    /**
     * 通过Token获取用户信息
     * 调用乐视服务验证Token并获取用户ID
     * 
     * @param token SSO令牌
     */
    private void loginByToken(String token) {
        // SUCCESS with a body moves on to fetchUserInfo with the returned uid. A non-SUCCESS state
        // whose urlConfigBean.pageSize is 1014 retries the remote request with loginTypeNone.
        // Everything else, including SUCCESS with a null body, ends in the error dialog.
        LoginApi.getInstance().checkToken(token, new NoOpResponseListener<JudgeLoginBean>() {
            @Override
            public void onNetworkResponse(final VolleyRequest<JudgeLoginBean> request, final JudgeLoginBean result, final UrlConfigBean urlConfigBean, final VolleyResponse.NetworkResponseState state) {
                super.onNetworkResponse(request, result, urlConfigBean, state);
                Logger.log(TAG, "getUidFromToken state : " + state);

                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    if (result != null) {
                        String uid = result.getUid();
                        // 成功获取用户ID，继续获取用户详细信息
                        fetchUserInfo(uid);
                        return;
                    }
                } else if (urlConfigBean.pageSize == 1014) {
                    // 错误码1014，以登录类型0重新请求酷派登录
                    retryLoginWithoutToken();
                    return;
                }
                // 其他情况，显示错误提示
                showErrorDialog();
            }
        });
    }

    /**
     * 显示登录提示对话框
     * 
     * @param title 标题
     * @param content 内容
     * @param btnRight 右侧按钮文字，为空时隐藏该按钮
     * @param btnLeft 左侧按钮文字
     */
    private void showLoginDialog(String title, String content, String btnRight, String btnLeft) {
        // The context must be an Activity, because it is cast before isFinishing is called. With
        // no context, or with a finishing Activity, nothing is shown and no exposure event is
        // reported.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        
        // 上报统计事件
        if (!TextUtils.isEmpty(btnRight)) {
            // 双按钮对话框（选择登录方式）
            StatisticsReporter.reportWidgetEvent("cp1", EventType.Expose, "page_choselogin_PV");
        } else {
            // 单按钮对话框（失败提示）
            StatisticsReporter.reportWidgetEvent("cp2", EventType.Expose, "page_ssologin_fail_PV");
        }
        
        // An empty btnRight marks the single-button failure dialog: it hides the positive button
        // and selects the cp2 statistics ids, both here and in onConfirm. A non-empty btnRight
        // gives the two-button choice dialog with the cp1 ids.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.init();
        
        // 设置标题
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        // 设置内容
        if (!TextUtils.isEmpty(content)) {
            dialog.setContent(content);
        }
        // 设置右侧按钮
        if (!TextUtils.isEmpty(btnRight)) {
            dialog.setPositiveVisible(true);
            dialog.setPositiveText(btnRight);
        } else {
            dialog.setPositiveVisible(false);
        }
        // 设置左侧按钮
        if (!TextUtils.isEmpty(btnLeft)) {
            dialog.setNegativeText(btnLeft);
        }

        // 设置按钮点击监听
        dialog.setListener(new DialogClickListener() {

            @Override
            public void onConfirm() {
                super.onConfirm();
                // 确定按钮点击事件
                String eventId;
                EventType eventType;
                String pageName;
                
                if (!TextUtils.isEmpty(btnRight)) {
                    // 双按钮对话框的确定按钮
                    eventId = "cp1";
                    eventType = EventType.Click;
                    pageName = "page_ssologin_coolpad";
                } else {
                    // 失败对话框的确定按钮
                    eventId = "cp2";
                    eventType = EventType.Click;
                    pageName = "page_ssologin_fail_confirm";
                }
                StatisticsReporter.reportWidgetEvent(eventId, eventType, pageName);
                
                // 通知回调
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }
                Logger.log(TAG, "确定按钮的点击事件 mSsoToken : " + (TextUtils.isEmpty(ssoToken) ? "" : "***") + "  mUserBean ==" + userBean);
                
                // 网络检查
                if (!DeviceInfo2.isNetworkAvailable()) {
                    // Without a network the dialog is dismissed here and the token check is
                    // skipped; onCancel has already been sent above.
                    ToastUtils.showToast(GlobalConfig.application, getStringById(R.string.net_no));
                    dialog.dismiss();
                    return;
                }
                
                // 如果有Token但未获取到用户信息，尝试通过Token登录
                if (!TextUtils.isEmpty(ssoToken) && userBean == null) {
                    // Runs only when a token is stored and no user has been loaded, so a later
                    // confirm after fetchUserInfo has succeeded does not repeat the login.
                    // Confirming the failure dialog while the token is empty does nothing beyond
                    // the statistics and onCancel.
                    loginByToken(ssoToken);
                    Logger.log(TAG, "通过token获取uid");
                }
            }

            // Reports the cp1 click id for both kinds of dialog before handing the click to the
            // base listener.
            @Override
            public void onCancel() {
                // 取消按钮点击事件
                StatisticsReporter.reportWidgetEvent("cp1", EventType.Click, "page_ssologin_sdk");
                super.onCancel();
                // 通知回调
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }
            }
        });
    }

    /**
     * 请求酷派登录
     * 通过AIDL接口与酷派服务通信，获取登录令牌
     * 
     * @param loginType 登录类型
     */
    private void requestCoolpadLogin(int loginType) {
        // Does nothing before onServiceConnected has stored the binder or after release has
        // cleared it, so a broadcast in either window triggers no request.
        if (coolpadBinder == null) {
            return;
        }
        
        // One timestamp is used three ways: inside the MD5 signature over appSecret, package name
        // and imei, as the string key for registerCallback, and as a getToken argument. For
        // example, a time of 1000 ms registers the key "1000". The callback is registered before
        // getToken is called.
        try {
            // 生成请求时间戳
            lastRequestTime = System.currentTimeMillis();
            // 计算签名
            String sign = Md5Utils.md5Utf8(appSecret + loginPackageName + imei + lastRequestTime);
            
            // 注册回调监听
            coolpadBinder.registerCallback(lastRequestTime + "", tokenCallback);
            // 发起登录请求
            coolpadBinder.getToken(appId, loginPackageName, imei, lastRequestTime, sign, loginType);
        } catch (Exception e) {
            // Remote and signing failures are only printed; no dialog or callback follows, so the
            // flow stops here.
            e.printStackTrace();
        }
    }

    /**
     * 获取用户详细信息
     * 调用乐视服务获取用户的完整信息
     * 
     * @param uid 用户ID
     */
    private void fetchUserInfo(String uid) {
        // On SUCCESS with a body, copies the profile fields into a fresh UserBean, attaches the
        // current ssoToken, saves the token if it is non-empty and reports the bean. Any other
        // outcome shows the error dialog and leaves userBean as it was.
        LoginApi.getInstance().getUserInfoByUid(uid, new NoOpResponseListener<PersonalInfoBean>() {
            @Override
            public void onNetworkResponse(final VolleyRequest<PersonalInfoBean> request, final PersonalInfoBean result, final UrlConfigBean urlConfigBean, final VolleyResponse.NetworkResponseState state) {
                super.onNetworkResponse(request, result, urlConfigBean, state);
                Logger.log(TAG, "getUserById state : " + state);
                
                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    if (result != null) {
                        Logger.log(TAG, "superID  username" + result.getUsername());
                        
                        // 构建UserBean对象
                        userBean = new UserBean();
                        userBean.setUsername(result.getUsername());
                        userBean.setUid(result.getUid());
                        userBean.setStatus(result.getStatus());
                        userBean.setPicture(result.getPicture());
                        userBean.setPicture200x200(result.getPicture200x200());
                        userBean.setPicture70x70(result.getPicture70x70());
                        userBean.setPicture50x50(result.getPicture50x50());
                        userBean.setNickname(result.getNickname());
                        userBean.setMobile(result.getMobile());
                        userBean.setEmail(result.getEmail());
                        userBean.setSsoTK(ssoToken);
                        
                        // 保存Token到本地
                        if (!TextUtils.isEmpty(ssoToken)) {
                            LoginPrefs.getInstance().setSsoToken(ssoToken);
                        }
                        
                        // 通知回调
                        if (loginCallback != null) {
                            // Because userBean is assigned before this call, later confirms no
                            // longer re-run loginByToken.
                            loginCallback.onUserInfoLoaded(userBean);
                        }
                        return;
                    }
                }
                
                // 获取用户信息失败，显示错误提示
                showErrorDialog();
            }
        });
    }

    /**
     * 检测是否是酷派手机
     * 通过读取系统属性判断ROM类型
     * 
     * @return true-酷派手机，false-非酷派手机
     */
    private boolean isCoolpadRom() {
        boolean isCoolpad = false;
        String propertyValue = getSystemProperty(romNameProperty, defaultRomName);
        Logger.log(TAG, "get property name :" + propertyValue);
        // Case-insensitive, so the ROM name matches in any letter case.
        isCoolpad = propertyValue.equalsIgnoreCase(coolpadRomName);
        Logger.log(TAG, "isCoolPadPhone :" + isCoolpad);
        
        return isCoolpad;
    }

    /**
     * 显示错误对话框
     * 当自动登录失败时，提示用户使用其他登录方式
     */
    private void showErrorDialog() {
        // Same single-button layout as the null-reply case in messageHandler, with the error title
        // added. It is shown after bind failures, failed broadcasts, failed token checks and
        // failed profile loads.
        showLoginDialog(getStringById(R.string.coolpad_dialog_error_title), 
                getStringById(R.string.coolpad_dialog_content_tip3), "", 
                getStringById(R.string.login_to_messagelogin_ensure));
    }

    /**
     * 绑定酷派服务
     * 通过Intent绑定酷派UAC服务
     * 
     * @param context 上下文
     */
    private void bindCoolpadService(Context context) {
        // The lookup uses the application context, but bindService is called on the given context,
        // so release needs that same context to unbind. A missing or ambiguous service, or a false
        // return from bindService, shows the error dialog; that dialog relies on this.context,
        // which init sets first.
        boolean isBind = false;
        
        // 构建隐式Intent
        Intent implicitIntent = new Intent("com.coolpad.uac.aidl.GET_LOGIN_INFO");
        // 查询显式Intent
        Intent explicitIntent = queryExplicitServiceIntent(context.getApplicationContext(), implicitIntent);
        
        if (explicitIntent != null) {
            // 绑定服务
            isBind = context.bindService(explicitIntent, coolpadConnection, Context.BIND_AUTO_CREATE);
            Logger.log(TAG, "coolpad bind service bindservice : " + isBind);
            
            if (isBind) {
                return;
            }
        }
        
        // 绑定失败，显示错误提示
        showErrorDialog();
    }

    /**
     * 重试登录
     * 以登录类型0重新请求酷派登录
     */
    private void retryLoginWithoutToken() {
        // Goes through the same requestCoolpadLogin path, so its reply is handled by
        // messageHandler like the first one. It does nothing if the binder is gone.
        requestCoolpadLogin(loginTypeNone);
    }

    // ==================== Public API ====================

    /**
     * 初始化酷派登录
     * 
     * @param context 上下文
     */
    public void init(Context context) {
        // Assigned before binding so that showErrorDialog can display if the bind fails at once.
        // The receiver is registered on this context, so release must be given the same one.
        this.context = context;
        
        // 获取设备IMEI（如果可用）
        if (!TextUtils.isEmpty(DeviceInfo2.getImei())) {
            // A non-empty device IMEI replaces the built-in default, which would otherwise go into
            // both the signature and getToken.
            this.imei = DeviceInfo2.getImei();
            Logger.log(TAG, "获取的IMEI imei = " + this.imei);
        }
        
        // 注册广播接收器
        context.registerReceiver(loginReceiver, new IntentFilter(loginAction));
        // 绑定酷派服务
        bindCoolpadService(context);
    }

    /**
     * 设置登录回调
     * 
     * @param callback 回调接口
     */
    public void setLoginCallback(LoginCallback callback) {
        // Every use reads the field at event time, so replacing the callback affects only later
        // events.
        this.loginCallback = callback;
    }

    /**
     * 检测是否应该启用酷派登录
     * 通过以下条件判断：
     * 1. 设备是酷派ROM
     * 2. SDK配置启用了酷派登录
     * 3. 本地偏好启用了酷派登录
     * 
     * @return true-启用，false-不启用
     */
    public boolean isCoolpadLoginEnabled() {
        Logger.log(TAG, "isCoolPadPhone() :" + isCoolpadRom() + "  LoginSdkManager.getInstance().getUseCoolPadLogin() : " + 
                LoginSdkConfig.getInstance().isLogoVisible() + " PreferencesManager.getInstance().getUseCoolpad() : " + 
                LoginPrefs.getInstance().isUseCoolpadLogin());
        
        // Short-circuits: the SDK config and the stored preference are read only on a matching
        // ROM. The log line above evaluates all three separately, including its own reflective
        // property read.
        return isCoolpadRom() && LoginSdkConfig.getInstance().isLogoVisible() 
                && LoginPrefs.getInstance().isUseCoolpadLogin();
    }

    /**
     * 释放资源
     * 
     * @param context 上下文
     */
    public void release(Context context) {
        // 注销广播接收器
        context.unregisterReceiver(loginReceiver);
        // 注销回调并解绑服务
        if (coolpadBinder != null) {
            // unregisterReceiver above throws if init never registered the receiver. The
            // unregister call uses the latest request's key, and a RemoteException, as from a dead
            // service process, is ignored so unbinding still happens.
            try {
                coolpadBinder.unregisterCallback(lastRequestTime + "", tokenCallback);
            } catch (RemoteException e) {
            }
            // Reached only when onServiceConnected has stored a binder. Clearing the field
            // afterwards turns later requestCoolpadLogin calls into no-ops.
            context.unbindService(coolpadConnection);
            coolpadBinder = null;
        }
    }
}

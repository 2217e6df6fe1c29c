/*
 * Wraps single sign-on endpoints in a singleton whose methods each build one JsonBeanRequest and
 * send it. Each request gets a URL or parameters from SsoUrlBuilder, a parser that maps the JSON
 * reply to a bean, a request manner and a listener. Most methods forward the network callback to
 * the caller's NoOpResponseListener, leaving the caller to check the state and a possibly null
 * bean; getCaptcha, getCurrentCountry and getServiceData act on the result themselves, and
 * getZenroMexLoginConfig does nothing with it here. The image captcha takes two steps: a JSON
 * request returns the image URL, then an AsyncTask downloads the image with its own HttpClient and
 * reads the captchaId cookie from that client. Every request that sends values through setParams
 * or addParams also sets a NullStore, while the country list uses a DiskStore and is fetched again
 * after a language change.
 */
package com.zenromex.login.network.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenromex.login.network.bean.AgreementBean;
import com.zenromex.login.network.bean.ChechMobBean;
import com.zenromex.login.network.bean.ClientSendCodeBean;
import com.zenromex.login.network.bean.CountryAreaBeanList;
import com.zenromex.login.network.bean.CurrentCountryInfoBean;
import com.zenromex.login.network.bean.GetServiceDataBean;
import com.zenromex.login.network.bean.GSMInfo;
import com.zenromex.login.network.bean.GetverificationBean;
import com.zenromex.login.network.bean.JudgeLoginBean;
import com.zenromex.login.network.bean.ZenroMexLoginConfigBean;
import com.zenromex.login.network.bean.MessageChannelBean;
import com.zenromex.login.network.bean.OneStepLoginBean;
import com.zenromex.login.network.bean.PersonalInfoBean;
import com.zenromex.login.network.bean.SuperIdLoginBean;
import com.zenromex.login.network.bean.UpdateUserInfoBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.WeakPwdBean;
import com.zenromex.login.network.parser.AgreementParser;
import com.zenromex.login.network.parser.CheckMobParser;
import com.zenromex.login.network.parser.ClientSendCodeParser;
import com.zenromex.login.network.parser.CountryAreaParser;
import com.zenromex.login.network.parser.CurrentCountryInfoParser;
import com.zenromex.login.network.parser.ServiceDataParser;
import com.zenromex.login.network.parser.VerificationParser;
import com.zenromex.login.network.parser.JudgeLoginParser;
import com.zenromex.login.network.parser.ZenroMexLoginConfigParser;
import com.zenromex.login.network.parser.MessageChannelParser;
import com.zenromex.login.network.parser.OneStepLoginParser;
import com.zenromex.login.network.parser.PersonalInfoParser;
import com.zenromex.login.network.parser.SuperIdLoginParser;
import com.zenromex.login.network.parser.UpdateUserInfoParser;
import com.zenromex.login.network.parser.UserParser;
import com.zenromex.login.network.parser.WeakPwdParser;
import com.zenromex.login.network.request.JsonBeanRequest;
import com.zenromex.login.network.request.SsoUrlBuilder;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.DeviceInfo2;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.ImageLoader;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.Md5Utils;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.DiskStore;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.zenromex.login.network.volley.cache.NullStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 功能　单点登录相关Api
 */
public class LoginApi {

    /**
     * Written once inside the synchronized block and read without a lock elsewhere; volatile makes
     * a thread that sees a non-null value also see the writes of the finished constructor.
     */
    private static volatile LoginApi instance;//单例对象

    /**
     * Private so getInstance is the only way to obtain the object; besides the static instance,
     * the class holds only constant tag strings, so one shared object serves all callers.
     */
    private LoginApi() {
    }

    /**
     * 登录API的单例,线程安全
     *
     * @return
     */
    public static LoginApi getInstance() {
        // The first check skips the lock on every call after the instance exists.
        if (instance == null) {
            synchronized (LoginApi.class) {
                // The second check inside the lock is needed because two threads can both pass the
                // first check; without it the second thread to enter would build another instance
                // and replace the first.
                if (instance == null) {
                    instance = new LoginApi();
                }
            }
        }
        return instance;
    }

    /**
     * 发送ClinetCode请求TAG
     */
    public final String clientSendCodeTagName = "clientSendCodeTag";

    /**
     * 请求验证码
     *
     * @param listener 回调接口
     */
    public void getCaptcha(ImageCallback listener) {
        // Two-stage fetch: this JSON request, always sent over the network, only returns the
        // captcha image URL, and CaptchaTask downloads the image itself. If the state is not
        // SUCCESS, the bean is null or the URL fails DeviceInfo2.isValidUrl, no task starts and
        // listener gets no callback.
        new JsonBeanRequest<>(GetverificationBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag("getCaptcha").setUrl(SsoUrlBuilder.getInstance().getCaptchaUrl()).setParser(new
                        VerificationParser())
                .setListener(new NoOpResponseListener<GetverificationBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<GetverificationBean> request, GetverificationBean response, UrlConfigBean urlConfig, VolleyResponse
                            .NetworkResponseState state) {
                        // Both a SUCCESS state and a non-null bean are required before the URL is
                        // read from the response.
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS && response != null) {
                            Logger.log("ZSM == 获取图片验证码 url ==" + response.getUrl());
                            if (DeviceInfo2.isValidUrl(response.getUrl())) {
                                // A new task is created per call because an AsyncTask instance can
                                // run only once; execute hands the URL to doInBackground as
                                // params[0].
                                new CaptchaTask(listener).execute(response.getUrl());
                            }
                        }
                    }
                }).send();
    }

    /***
     * 图片验证码任务
     */
    private class CaptchaTask extends AsyncTask<String, Void, CaptchaResult> {
        /**
         * The caller's callback, held until onPostExecute; it may be null, so the result handler
         * checks it before each use.
         */
        private ImageCallback listener;

        public CaptchaTask(ImageCallback listener) {
            this.listener = listener;
        }

        @Override
        protected CaptchaResult doInBackground(String... params) {
            // Runs on the AsyncTask worker thread, which is why the blocking HttpClient call
            // inside fetchCaptcha is allowed here.
            return this.fetchCaptcha(params);
        }

        @Override
        protected void onPostExecute(CaptchaResult result) {
            // Runs on the main thread, so the ImageCallback methods are invoked there.
            this.onCaptchaLoaded(result);
        }

        /**
         *
         * 功能　获取图片验证码cookie 注意:同步执行，不可在主线程运行
         *
         * @param url 使用的网络URL
         * @return 模拟网络请求返回结果
         */
        protected CaptchaResult fetchCaptcha(String... url) {
            // Only the first vararg is read; getCaptcha always starts the task with exactly one
            // URL.
            String targetUrl = url[0];
            HttpGet get = new HttpGet(targetUrl);
            // A fresh client per download. getCaptchaId later reads the cookie store of this same
            // client, so the captchaId cookie it finds belongs to the image fetched here.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(get);
                Logger.log("ZSM", " 获取图片验证码=" + response.getStatusLine().getStatusCode());

                // Any status other than 200 falls through to the final return null, which
                // onCaptchaLoaded reports through listener.onStart instead of onImage.
                if (response.getStatusLine().getStatusCode() == 200) {
                    CaptchaResult result = new CaptchaResult();
                    // Read right after execute, while the client still holds the cookies from this
                    // exchange; it stays null if the server set no captchaId cookie.
                    result.cookie = getCaptchaId(client);// getCaptchaId获取对应cookie

                    HttpEntity entity = response.getEntity();
                    if (entity == null) {
                        Logger.log("ZSM", " 获取图片验证码 HttpEntity is null");
                    }

                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    InputStream input = null;
                    try {
                        input = entity.getContent();
                        // Copies the body in 1024-byte chunks until read returns -1; for example,
                        // a 2500-byte image is written as chunks of 1024, 1024 and 452 bytes.
                        byte[] buffer = new byte[1024];
                        int cnt = 0;
                        while ((cnt = input.read(buffer)) != -1) {
                            output.write(buffer, 0, cnt);
                        }
                    } finally {
                        // Closed in finally so both streams are released even if read throws; that
                        // IOException then reaches the catch below and the method returns null.
                        output.close();
                        if (input != null) {
                            input.close();
                        }
                    }
                    byte[] bitmapArray = output.toByteArray();
                    // decodeByteArray returns null for bytes it cannot decode as an image, so
                    // result can be non-null with a null image; onCaptchaLoaded treats that like a
                    // failed download.
                    result.image = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    return result;
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Logger.log("ZSM == 获取验证码错误：  " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Logger.log("ZSM == 获取验证码错误：  " + e.getMessage());
                e.printStackTrace();
            }
            // Reached after any caught exception or a non-200 status.
            return null;
        }

        /**
         * 功能　获取名为captchaId的cookie值
         *
         * @param client 网络请求client
         * @return 拿到cookie值
         */
        private String getCaptchaId(HttpClient client) {
            String cookie = null;
            // The cast holds because fetchCaptcha passes the DefaultHttpClient it created, which
            // extends AbstractHttpClient.
            CookieStore cookieStore = ((AbstractHttpClient) client).getCookieStore();
            List<Cookie> cookies = cookieStore.getCookies();
            // Scans every cookie without stopping early, so if several are named captchaId, the
            // last one in the list wins.
            for (int i = 0; i < cookies.size(); i++) {
                Cookie coke = cookies.get(i);
                String name = coke.getName();
                // TextUtils.isEmpty guards against a null cookie name before equals is called.
                if (!TextUtils.isEmpty(name) && name.equals("captchaId")) {
                    cookie = coke.getValue();
                }
            }
            return cookie;
        }

        /**
         * 功能　处理返回值
         *
         * @param result 返回返回结果
         */
        protected void onCaptchaLoaded(CaptchaResult result) {
            super.onPostExecute(result);
            // Success needs both a result and a decoded image, but not a cookie, so onImage may
            // receive a null cookie value.
            if (result != null && result.image != null) {
                Logger.log("glh", "cookie= " + result.cookie);
                if (listener != null) {
                    listener.onImage(result.image, result.cookie);
                }
            } else {
                if (listener != null) {
                    // Failure path: onStart is the only signal given for a null result or an
                    // undecodable image.
                    listener.onStart();
                }
            }
        }
    }

    /**
     * 功能　传送验证码结果
     */
    private class CaptchaResult {
        /**
         * 图片
         */
        public Bitmap image;

        /**
         * 验证码cookie
         */
        public String cookie;
    }

    /**
     * 请求获取国家地区跟国家地区表
     *
     * @param listener 回调接口
     */
    public void getCountryArea(NoOpResponseListener<CountryAreaBeanList> listener) {
        // CACHE_THEN_NETROWK offers the copy from the DiskStore named getCountryAreaTask first and
        // then the network copy, so the caller can get both callbacks for one call.
        new JsonBeanRequest<>(CountryAreaBeanList.class).setTag("getCountry").setManner(VolleyRequest.RequestManner
                .CACHE_THEN_NETROWK).setStore(new DiskStore("getCountryAreaTask")).setUrl(SsoUrlBuilder.getInstance().getCountryAreaUrl()).setParser(new CountryAreaParser())
                .setListener(new NoOpResponseListener<CountryAreaBeanList>() {

                    @Override
                    public void onCacheResponse(VolleyRequest<CountryAreaBeanList> request, CountryAreaBeanList
                            response, UrlConfigBean urlConfig, VolleyResponse.CacheResponseState state) {
                        Logger.log("YDD", "getCountryAreaTask onCacheResponse == " + state + "语言是否改变:" + LoginPrefs                                    .getInstance().isCurrentLanguageHasChanged());
                        // Taken together, the two clauses pass only when the cache state is
                        // SUCCESS and the language flag is false. For example, a SUCCESS hit while
                        // isCurrentLanguageHasChanged() is true, or any state other than SUCCESS,
                        // goes to the else branch, and listener gets no cache callback.
                        if (state == VolleyResponse.CacheResponseState.SUCCESS && (state != VolleyResponse.CacheResponseState.SUCCESS || !LoginPrefs
                                .getInstance().isCurrentLanguageHasChanged())) {
                            listener.onCacheResponse(request, response, urlConfig, state);
                        } else {
                            // The flag is cleared before the refetch, so the next cache hit is
                            // accepted again unless the language changes once more. The URL is set
                            // again for the network step that follows.
                            LoginPrefs.getInstance().setCurrentLanguageHasChanged(false);
                            request.setUrl(SsoUrlBuilder.getInstance().getCountryAreaUrl());
                        }
                    }

                    @Override
                    public void onNetworkResponse(VolleyRequest<CountryAreaBeanList> request, CountryAreaBeanList
                            response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                        Logger.log("YDD", "getCountryAreaTask onNetworkResponse == " + state);
                        // Network results are forwarded in every state, so after a language change
                        // the caller's first list comes from the network.
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }

                }).send();
    }


    /**
     * 请求获取域名地址
     *
     * @param userId 用户ID
     */
    public void getCurrentCountry(String userId) {
        // Takes no listener and sets no tag. The outcome goes only into GlobalConfig and
        // LoginPrefs, and on failure the stored area values stay as they were.
        new JsonBeanRequest<>(CurrentCountryInfoBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setUrl(SsoUrlBuilder.getInstance().getAreaDomainUrl(userId)).setParser(new CurrentCountryInfoParser())
                .setListener(new NoOpResponseListener<CurrentCountryInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<CurrentCountryInfoBean> request, CurrentCountryInfoBean
                            response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                        Logger.log("ZSM", "getCurrentDomainName onNetworkResponse == " + state);

                        if (state == VolleyResponse.NetworkResponseState.SUCCESS && response != null) {
                            // Set before the prefs are written, so from here on
                            // GlobalConfig.ssoUrl holds the SSO address the server returned for
                            // this country.
                            GlobalConfig.ssoUrl = response.getCountrySsoUrl();
                            // Read before setCurrentAreaImageUrl below overwrites it; in the
                            // reverse order the old URL would be lost and
                            // ImageLoader.deleteCachedFile could no longer be called for it.
                            String preUrl = LoginPrefs.getInstance().getCurrentAreaImageUrl();
                            // Null or empty when no image URL was stored yet; then nothing is
                            // deleted.
                            if (!TextUtils.isEmpty(preUrl)) {
                                ImageLoader.deleteCachedFile(preUrl);
                            }
                            // Short name, code and image URL all come from the same response, so
                            // the three prefs describe one country.
                            LoginPrefs.getInstance().setCurrentAreaShortName(response.getCountryID());
                            LoginPrefs.getInstance().setCurrentAreaCode(response.getCountryCode());
                            LoginPrefs.getInstance().setCurrentAreaImageUrl(response.getCountryImage());
                        }
                    }
                }).send();
    }

    /**
     * 请求更新用户性别
     *
     * @param userId      用户ID
     * @param genderValue 性别值
     * @param listener    回调接口
     */
    public void updateUserGender(String userId, int genderValue, NoOpResponseListener<UpdateUserInfoBean> listener) {
        // The profile updates share UpdateUserInfoParser and set no NullStore; SsoUrlBuilder
        // builds the URL from userId and the new gender value.
        new JsonBeanRequest<>(UpdateUserInfoBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag
                ("updateUserGender").setUrl(SsoUrlBuilder.getInstance().getUpdateGenderUrl(userId, genderValue))
                .setParser(new UpdateUserInfoParser())
                .setListener(new NoOpResponseListener<UpdateUserInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean
                            response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                        Logger.log("ZSM", "updateUserGenderInfo onNetworkResponse == " + state);
                        // Forwarded in every state; the caller must check the state and a possibly
                        // null response itself.
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }
                }).send();
    }

    /**
     * 请求更新用户昵称
     *
     * @param userId   用户ID
     * @param nickName 昵称
     * @param listener 回调接口
     */
    public void updateUserNickName(String userId, String nickName, NoOpResponseListener<UpdateUserInfoBean> listener) {
        new JsonBeanRequest<>(UpdateUserInfoBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag
                ("updateUserNickName").setUrl(SsoUrlBuilder.getInstance().getUpdateNicknameUrl(userId, nickName))
                .setParser(new UpdateUserInfoParser())
                .setListener(new NoOpResponseListener<UpdateUserInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean
                            response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                        // This uses the same log label as updateUserGender, so the log lines alone
                        // do not tell these two calls apart.
                        Logger.log("ZSM", "updateUserGenderInfo onNetworkResponse == " + state);
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }
                }).send();
    }

    /**
     * 请求发送邮箱验证码接口
     *
     * @param userId   用户ID
     * @param token    Token令牌
     * @param email    邮箱号
     * @param listener 回调接口
     */
    public void sendEmailCode(String userId, String token, String email, NoOpResponseListener<ClientSendCodeBean>
            listener) {
        // userId, token and email are all passed to the URL builder rather than sent as
        // parameters.
        new JsonBeanRequest<>(ClientSendCodeBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag
                ("sendEmailCode").setUrl(SsoUrlBuilder.getInstance().getSendEmailCodeUrl(userId, token, email))
                .setParser(new ClientSendCodeParser())
                .setListener(new NoOpResponseListener<ClientSendCodeBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean
                            response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                        Logger.log("ZSM", "getClientSendEmailCodeTask onNetworkResponse == " + state);
                        Logger.log("ZSM", "getClientSendEmailCodeTask hull == " + urlConfig.url);
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }
                }).send();
    }

    /**
     * 请求ClientSendCode
     *
     * @param userId            用户ID
     * @param token             Token令牌
     * @param applicationId     区号
     * @param clientSendCodeUrl 请求Url
     * @param listener          回调接口
     */
    public void sendClientCode(String userId, String token, String applicationId, String clientSendCodeUrl,
                               NoOpResponseListener<ClientSendCodeBean> listener) {
        // The tag is the public clientSendCodeTagName. The caller also supplies clientSendCodeUrl,
        // which SsoUrlBuilder combines with userId, token and applicationId.
        new JsonBeanRequest<>(ClientSendCodeBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setUrl(SsoUrlBuilder.getInstance().getClientSendCodeUrl(userId,
                        token, applicationId, clientSendCodeUrl)).setTag(clientSendCodeTagName).setParser(new
                        ClientSendCodeParser())
                .setListener(new NoOpResponseListener<ClientSendCodeBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean
                            response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                        Logger.log("ZSM", "getClientSendCodeTask onNetworkResponse == " + state);
                        Logger.log("ZSM", "getClientSendCodeTask hull == " + urlConfig.url);
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }
                }).send();
    }

    /**
     * 邮箱,手机登录
     *
     * @param areaId    区号
     * @param userName  用户名
     * @param pwd       密码
     * @param captcha   图片验证码
     * @param captchaId 图片验证码对应Cookie
     * @param listener  回调接口
     */
    public void login(String areaId, String userName, String pwd, String captcha, String captchaId, NoOpResponseListener<UserBean> listener) {
        // The device id, user name, password and captcha pair are sent as request parameters
        // rather than in the URL; the area code already leads userName (buildAccountName in
        // LetvLoginActivity). NullStore is used, as in the other calls that carry credentials
        // or tokens.
        new JsonBeanRequest<>(UserBean.class).setTag("login").setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setStore(new NullStore()).setUrl
                (SsoUrlBuilder.getInstance().getLoginUrl()).setParams(SsoUrlBuilder.getInstance().buildVerifyParams
                (new GSMInfo(), userName, pwd, captcha, captchaId, "1.0")).setParser(new UserParser()).setListener(new NoOpResponseListener<UserBean>() {
            // Forwards every state, failures included, unchanged; anything done with the returned
            // UserBean is left to the caller.
            @Override
            public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                Logger.log("ZSM", "getLoginTask NetworkResponseState == " + state);
                Logger.log("ZSM", "getLoginTask hull == " + urlConfig.url);
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /***
     * 请求获取服务器端时间
     */
    public void getServiceData() {
        // Takes no listener; its only effect is the clock offset saved in LoginPrefs, and a failed
        // call leaves the previous offset in place.
        new JsonBeanRequest<>(GetServiceDataBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setUrl(SsoUrlBuilder.getInstance()
                .getServiceDataUrl()).setParser(new ServiceDataParser()).setListener(new NoOpResponseListener<GetServiceDataBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<GetServiceDataBean> request, GetServiceDataBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                if (state == VolleyResponse.NetworkResponseState.SUCCESS && response != null) {
                    // Saves server seconds minus local seconds, where currentTimeMillis()/1000
                    // truncates to whole seconds. For example, stime 5000 with a local clock of
                    // 4,997,800 ms gives 5000 - 4997 = 3, meaning the server is 3 seconds ahead; a
                    // negative result means it is behind.
                    LoginPrefs.getInstance().setSCTime(response.getStime() - System.currentTimeMillis() / 1000);
                }
            }
        }).send();
    }


    /**
     * The tag for getServiceAgreementAddress, held as a public field so code outside this method
     * can use the same string.
     */
    public final String serviceAgreementAddressTag = "serviceAgreementAddress";

    /**
     * 请求获取服务协议地址
     *
     * @param listener 回调接口
     */
    public void getServiceAgreementAddress(NoOpResponseListener<AgreementBean> listener) {
        // Plain pass-through: the bean from AgreementParser reaches listener exactly as received,
        // under the public serviceAgreementAddressTag.
        new JsonBeanRequest<>(AgreementBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setUrl(SsoUrlBuilder.getInstance()
                .getServiceAgreementUrl()).setParser(new AgreementParser()).setTag(serviceAgreementAddressTag).setListener(new NoOpResponseListener<AgreementBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<AgreementBean> request, AgreementBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                Logger.log("ZSM", "getServiceAgreementAddress onNetworkResponse == " + state);
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * Tags for checkMobileExit and checkEmailExit. Both requests share CheckMobParser and
     * ChechMobBean, so only the tag and the URL tell them apart.
     */
    public final String checkMobileExitTag = "checkMobileExit";
    public final String checkEmailExitTag = "checkEmailExit";

    /**
     * 请求检查手机号是否存在接口
     *
     * @param mobile   手机号
     * @param listener 回调接口
     */
    public void checkMobileExit(String mobile, NoOpResponseListener<ChechMobBean> listener) {
        // mobile goes into the URL through getCheckMobileExistsUrl, and the result is forwarded
        // without inspection.
        new JsonBeanRequest<>(ChechMobBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setUrl(SsoUrlBuilder.getInstance().getCheckMobileExistsUrl(mobile)).setParser(new CheckMobParser()).setTag(checkMobileExitTag)
                .setListener(new NoOpResponseListener<ChechMobBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ChechMobBean> request, ChechMobBean response, UrlConfigBean urlConfig, VolleyResponse
                            .NetworkResponseState state) {
                        Logger.log("ZSM", "getCheckMobileIsExit onNetworkResponse == " + state);
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }
                }).send();
    }

    /**
     * 请求检查邮箱是否存在接口
     *
     * @param email    邮箱
     * @param listener 回调接口
     */
    public void checkEmailExit(String email, NoOpResponseListener<ChechMobBean> listener) {
        // Same bean and parser as checkMobileExit, with the email address in the URL instead of a
        // mobile number.
        new JsonBeanRequest<>(ChechMobBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag
                (checkEmailExitTag).setUrl(SsoUrlBuilder.getInstance().getCheckEmailExistsUrl(email)).setParser(new CheckMobParser())
                .setListener(new NoOpResponseListener<ChechMobBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ChechMobBean> request, ChechMobBean response, UrlConfigBean urlConfig, VolleyResponse
                            .NetworkResponseState state) {
                        Logger.log("ZSM", "getCheckEmailIsExit onNetworkResponse == " + state);
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }
                }).send();
    }

    /**
     * 请求更改用户生日
     *
     * @param userId   用户ID
     * @param birthday 生日时间
     * @param listener 回调接口
     */
    public void updateUserBirthday(String userId, String birthday, NoOpResponseListener<UpdateUserInfoBean> listener) {
        // birthday is handed to the URL builder as the caller's string; no format check is done
        // here.
        new JsonBeanRequest<>(UpdateUserInfoBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag
                ("updateUserBirthday").setUrl(SsoUrlBuilder.getInstance().getUpdateBirthdayUrl
                (userId, birthday)).setParser(new UpdateUserInfoParser())
                .setListener(new NoOpResponseListener<UpdateUserInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean
                            response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                        Logger.log("ZSM", "updateUserGenderInfo onNetworkResponse == " + state);
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }
                }).send();
    }

    /**
     * 请求更新区域
     *
     * @param userId          用户ID
     * @param province        省份
     * @param countryLocation 地址名称
     * @param listener        回调接口
     */
    public void updateUserArea(String userId, String province, String countryLocation, NoOpResponseListener<UpdateUserInfoBean> listener) {
        // province and countryLocation go into one URL together with userId, and only the state
        // and bean are forwarded.
        new JsonBeanRequest<>(UpdateUserInfoBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag("updateUserArea")
                .setUrl(SsoUrlBuilder.getInstance().getUpdateAddressAreaUrl(userId, province, countryLocation)).setParser(new UpdateUserInfoParser
                        ()).setListener(new NoOpResponseListener<UpdateUserInfoBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                Logger.log("ZSM", "updateAreaInfo onNetworkResponse == " + state);
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }


    /**
     * Tags for the two third-party requests below; each tag is set on exactly one request.
     */
    public final String superIdLoginTokenByCodeTag = "superIdLoginTokenByCode";
    public final String superIdLoginBindTag = "superIdLoginBind";

    /**
     * 请求第三方登录通过accessToken获取token
     *
     * @param accessToken accessToken
     * @param clientId    ID
     * @param thirdType   第三方类型
     * @param listener    回调接口
     */
    public void superIdLoginTokenByCode(String accessToken, String clientId, String thirdType, String thirdId,
                                        NoOpResponseListener<SuperIdLoginBean> listener) {
        // Unlike the calls that build everything into the URL, this sends the access token and ids
        // as parameters from buildThirdCodeParams and sets a NullStore.
        new JsonBeanRequest<>(SuperIdLoginBean.class).setManner(VolleyRequest.RequestManner
                .NETWORK_ONLY).setStore(new NullStore()).setTag(superIdLoginTokenByCodeTag)
                .setUrl(SsoUrlBuilder.getInstance().getThirdAccessTokenUrl()).setParams(SsoUrlBuilder
                        .getInstance().buildThirdCodeParams(accessToken, clientId, thirdType, thirdId))
                .setParser(new SuperIdLoginParser()).setListener(new NoOpResponseListener<SuperIdLoginBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<SuperIdLoginBean> request, SuperIdLoginBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                Logger.log("YDD", "getSupperIdLoginTokenByCodeTask NetworkResponseState == " + state);
                Logger.log("YDD", "getSupperIdLoginTokenByCodeTask hull == " + urlConfig.url);
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * 第三方绑定
     *
     * @param accessToken 访问权限的token
     * @param clientType  客户端类型名称
     * @param clientId    客户端ID
     * @param thirdType   第三方类型
     * @param thirdId     第三方ID
     * @param listener    回调接口
     */
    public void superIdLoginBind(String accessToken, String clientType, String clientId, String thirdType, String thirdId, NoOpResponseListener<SuperIdLoginBean>
            listener) {
        // Same shape as superIdLoginTokenByCode, but it sends to getOauthBindUrl and adds
        // clientType, using buildThirdPartyParams.
        new JsonBeanRequest<>(SuperIdLoginBean.class).setManner(VolleyRequest.RequestManner
                .NETWORK_ONLY).setStore(new NullStore()).setTag(superIdLoginBindTag)
                .setUrl(SsoUrlBuilder.getInstance().getOauthBindUrl()).setParams(SsoUrlBuilder
                        .getInstance().buildThirdPartyParams(accessToken, clientType, clientId, thirdType, thirdId))
                .setParser(new SuperIdLoginParser()).setListener(new NoOpResponseListener<SuperIdLoginBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<SuperIdLoginBean> request, SuperIdLoginBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                Logger.log("YDD", "getSupperIdLoginBindTask NetworkResponseState == " + state);
                Logger.log("YDD", "getSupperIdLoginBindTask hull == " + urlConfig.url);
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * 请求获取登录配置
     */
    public void getZenroMexLoginConfig() {
        // Sets no tag and overrides no callback, so nothing in this method reads the parsed
        // ZenroMexLoginConfigBean or hands it to a caller.
        new JsonBeanRequest<>(ZenroMexLoginConfigBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setStore(new NullStore()).setUrl
                (SsoUrlBuilder.getInstance().getConfigUrl()).setParser(new ZenroMexLoginConfigParser()).setListener(new NoOpResponseListener<ZenroMexLoginConfigBean>() {

        }).send();
    }

    /**
     * 请求获取消息频道信息
     *
     * @param listener 回调接口
     */
    public void getMessageChannel(NoOpResponseListener<MessageChannelBean> listener) {
        // NETWORK_ONLY with a NullStore; the bean is forwarded untouched and nothing is logged.
        new JsonBeanRequest<>(MessageChannelBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag("getMessageChannel").setUrl
                (SsoUrlBuilder.getInstance().getMessageChannelUrl()).setStore(new NullStore()).setParser(new MessageChannelParser()).setListener(new NoOpResponseListener<MessageChannelBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<MessageChannelBean> request, MessageChannelBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * 根据UserUID获取用户信息
     *
     * @param uid
     * @param listener
     */
    public void getUserInfoByUid(String uid, NoOpResponseListener<PersonalInfoBean> listener) {
        // NETWORK_THEN_CACHE, with no store set here, so one call can produce both
        // onNetworkResponse and onCacheResponse, and the caller's listener must handle both.
        new JsonBeanRequest<>(PersonalInfoBean.class).setManner(VolleyRequest.RequestManner.NETWORK_THEN_CACHE).setTag("getUserInfoByUid").setUrl(SsoUrlBuilder.getInstance()
                .getUserByUidUrl(uid)).setParser(new PersonalInfoParser()).setListener(new NoOpResponseListener<PersonalInfoBean>() {
            @Override
            public void onCacheResponse(VolleyRequest<PersonalInfoBean> request, PersonalInfoBean response, UrlConfigBean urlConfig, VolleyResponse.CacheResponseState
                    state) {
                Logger.log("ZSM", "getUserInfoByUid onCacheResponse == " + state);
                listener.onCacheResponse(request, response, urlConfig, state);
            }

            @Override
            public void onNetworkResponse(VolleyRequest<PersonalInfoBean> request, PersonalInfoBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                Logger.log("ZSM", "getUserInfoByUid onNetworkResponse == " + state);
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * 检查是否已经一键登录
     *
     * @param userId
     * @param token
     * @param listener
     */
    public void checkQuickLogin(String userId, String token, NoOpResponseListener<UserBean> listener) {
        // Sends device data from a new GSMInfo, plus userId and token, as parameters; the reply is
        // parsed into the same UserBean type that login uses.
        new JsonBeanRequest<>(UserBean.class).setTag("checkQuickLogin").setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setStore(new NullStore())
                .setUrl(SsoUrlBuilder.getInstance().getCheckQuickLoginUrl()).setParams(SsoUrlBuilder.getInstance().buildLocationKeyParams
                (new GSMInfo(), userId, token)).setParser(new UserParser()).setListener(new NoOpResponseListener<UserBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * qq登录
     *
     * @param loginUser
     * @param accessToken
     * @param openId
     * @param listener
     */
    public void qqLogin(String loginUser, String accessToken, String openId, NoOpResponseListener<UserBean> listener) {
        // The provider credentials go into the URL; the shared thirdPartLogin sends it with the
        // tag qqLogin.
        thirdPartLogin(SsoUrlBuilder.getInstance().getQQLoginUrl(loginUser, accessToken, openId), listener, "qqLogin");
    }

    /**
     * 检查是否已经绑定过乐视账户
     *
     * @param type
     * @param id
     * @param accesstoken
     * @param target_id
     * @param listener
     */
    public void checkThirdUserHasBindLetv(String type, String id, String accesstoken, String target_id, NoOpResponseListener<SuperIdLoginBean> listener) {
        // type, id, accesstoken and target_id are sent as parameters through
        // buildThirdTokenParams, and the reply uses the same bean as the other third-party calls.
        new JsonBeanRequest<>(SuperIdLoginBean.class).setTag("checkThirdUserHasBindLetv").setManner(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setStore(new NullStore()).setUrl(SsoUrlBuilder.getInstance().getCheckThirdBindUrl()).setParams(SsoUrlBuilder.getInstance().buildThirdTokenParams
                        (type, id, accesstoken, target_id)).setParser(new SuperIdLoginParser()).setListener(new NoOpResponseListener<SuperIdLoginBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<SuperIdLoginBean> request, SuperIdLoginBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                Logger.log("YDD", "getSupperIdLoginCheckBindTask NetworkResponseState == " + state);
                Logger.log("YDD", "getSupperIdLoginCheckBindTask hull == " + urlConfig.url);
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * facebook登录
     *
     * @param accessToken
     * @param listener
     */
    public void facebookLogin(String accessToken, NoOpResponseListener<UserBean> listener) {
        // Only the access token goes into this URL; it is sent through thirdPartLogin with the tag
        // facebookLogin.
        thirdPartLogin(SsoUrlBuilder.getInstance().getFacebookLoginUrl(accessToken), listener, "facebookLogin");
    }

    /**
     * 验证密码是否符合规则
     *
     * @param password
     * @param listener
     */
    public void verifyPwd(String password, String userName, NoOpResponseListener<WeakPwdBean> listener) {
        // Argument order matters: password comes before userName, matching buildSsoPasswordParams,
        // and both are sent as parameters rather than in the URL.
        new JsonBeanRequest<>(WeakPwdBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setTag("verifyPwd").setStore(new NullStore())
                .setUrl(SsoUrlBuilder.getInstance().getVerifyPwdUrl()).setParams(SsoUrlBuilder.getInstance().buildSsoPasswordParams(password, userName)).setParser(new WeakPwdParser())
                .setListener(new NoOpResponseListener<WeakPwdBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<WeakPwdBean> request, WeakPwdBean response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                        listener.onNetworkResponse(request, response, urlConfig, state);
                    }
                }).send();
    }

    /**
     * 谷歌登录
     *
     * @param accessToken
     * @param listener
     */
    public void googleLogin(String accessToken, NoOpResponseListener<UserBean> listener) {
        // Same path as facebookLogin, with the URL from getGoogleLoginUrl and the tag googleLogin.
        thirdPartLogin(SsoUrlBuilder.getInstance().getGoogleLoginUrl(accessToken), listener, "googleLogin");
    }

    /**
     * 判断用户是否一键登录
     *
     * @param token
     * @param listener
     */
    public void checkToken(String token, NoOpResponseListener<JudgeLoginBean> listener) {
        // The token is sent as a parameter from buildTokenParams, and JudgeLoginParser turns the
        // reply into the JudgeLoginBean that the caller inspects.
        new JsonBeanRequest<>(JudgeLoginBean.class).setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setStore(new NullStore()).setUrl
                (SsoUrlBuilder.getInstance().getCheckTkUrl()).setTag("checkToken").setParams(SsoUrlBuilder.getInstance().buildTokenParams(token))
                .setParser(new JudgeLoginParser()).setListener(new NoOpResponseListener<JudgeLoginBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<JudgeLoginBean> request, JudgeLoginBean response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState
                    state) {
                Logger.log("YDD", "getjudgeLoginTask NetworkResponseState == " + state);
                Logger.log("YDD", "judgeLoginTask hull == " + urlConfig.url);
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * 请求创建一键登录
     *
     * @param userId
     * @param listener
     */
    public void createQuickLogin(String userId, NoOpResponseListener<OneStepLoginBean> listener) {
        // Sends a new GSMInfo's device data with userId through buildLocationParams and forwards
        // the OneStepLoginBean reply unchanged.
        new JsonBeanRequest<>(OneStepLoginBean.class).setTag("createQuickLogin").setManner(VolleyRequest.RequestManner.NETWORK_ONLY).setStore(new NullStore())
                .setUrl(SsoUrlBuilder.getInstance().getCreateQuickLoginUrl()).setParams(SsoUrlBuilder.getInstance().buildLocationParams(new GSMInfo(), userId)).setParser(new
                OneStepLoginParser()).setListener(new NoOpResponseListener<OneStepLoginBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<OneStepLoginBean> request, OneStepLoginBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }

    /**
     * The tag for checkWeakPwd, exposed as a field, whereas verifyPwd uses a literal tag string.
     */
    public final String checkWeakPwdTag = "checkWeakPwd";

    /**
     * 检测密码是否为弱密码
     *
     * @param pw
     * @param listener
     */
    public void checkWeakPwd(String pw, NoOpResponseListener<WeakPwdBean> listener) {
        // Builds its two parameters inline: password carries the value returned by
        // Md5Utils.md5Utf8(pw), not pw itself, and version is fixed at 3.0.
        new JsonBeanRequest<>(WeakPwdBean.class).setManner(VolleyRequest.RequestManner
                .NETWORK_ONLY).setStore(new NullStore()).setTag(checkWeakPwdTag)
                .setUrl(SsoUrlBuilder.getInstance().getCheckWeakPwdUrl()).addParams("password", Md5Utils.md5Utf8(pw))
                .addParams("version", "3.0")
                .setParser(new WeakPwdParser()).setListener(new NoOpResponseListener<WeakPwdBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<WeakPwdBean> request, WeakPwdBean response, UrlConfigBean urlConfig, VolleyResponse
                    .NetworkResponseState state) {
                // The caller is notified before the log line is written.
                listener.onNetworkResponse(request, response, urlConfig, state);
                Logger.log("devuser", "检测是否为弱密码的回调 : " + state);
            }
        }).send();
    }

    /**
     * 根据ID查询用户信息请求TAG
     */
    final String getUserByIdTag = "getUserByID";


    /**
     * 第三方登录(function的复用)
     *
     * @param url
     * @param listener
     */
    private void thirdPartLogin(String url, final NoOpResponseListener<UserBean> listener, final String tag) {
        // Shared by qqLogin, facebookLogin and googleLogin. The caller builds the whole URL, so
        // this request carries no parameters, uses a NullStore and takes the tag of the calling
        // provider.
        new JsonBeanRequest<>(UserBean.class).setManner(VolleyRequest.RequestManner
                .NETWORK_ONLY).setTag(tag).setStore(new NullStore())
                .setUrl(url).setParser(new UserParser()).setListener(new NoOpResponseListener<UserBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean response, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState state) {
                Logger.log("ZSM", "thirdPartLoginTask NetworkResponseState == " + state);
                Logger.log("ZSM", "thirdPartLoginTask hull == " + urlConfig.url);
                // Every state is forwarded; between providers only the URL and the tag differ.
                listener.onNetworkResponse(request, response, urlConfig, state);
            }
        }).send();
    }
}

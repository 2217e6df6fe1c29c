/*
 * Builds URLs and request parameter maps for the account sign-on service from a lazily created
 * singleton. Most URL methods collect name/value pairs, sort them by name with
 * ParamNameComparator, and pass the sorted list with a base URL to UrlUtils.buildSignedUrl. Other
 * URL methods return a bare endpoint string. The build*Params methods return HashMaps with no
 * sorting or signing. Shared values come from GlobalConfig and DeviceInfo2, and the update call
 * also reads the token stored in LoginPrefs.
 */
package com.zenromex.login.network.request;

import com.zenromex.login.network.bean.GSMInfo;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.DeviceInfo2;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.volley.cache.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sso相关的Url构建 | 1.实现单例 2.实现功能
 */
public class SsoUrlBuilder {

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance from
     * other threads.
     */
    private static volatile SsoUrlBuilder instance;
    /**
     * The leading and trailing slashes let endpoint names be appended directly, e.g. ssoUrl +
     * "/SdkAccount/" + "getArea".
     */
    private String accountPath = "/SdkAccount/";

    private SsoUrlBuilder() {

    }

    public static SsoUrlBuilder getInstance() {
        // The first null check skips the lock once the instance exists. The second check, inside
        // the lock, stops two threads that both passed the first check from each creating one.
        if (instance == null) {
            synchronized (SsoUrlBuilder.class) { // 同步锁
                if (instance == null) {
                    instance = new SsoUrlBuilder();
                }
            }
        }
        return instance;
    }

    /*************************************************************************************
     * 地区接口
     ************************************************************************************/
    public String getAreaDomainUrl(String country) {
        // Sorted by name, the three params come out as country, plat, version. This base spells
        // the segment "/sdkAccount/" and is not built from accountPath.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("plat", GlobalConfig.userAgent));
        params.add(new BasicNameValuePair("country", country));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        // Each URL method logs through Logger under an "SSO_A" or "SSO_B" tag before returning.
        Logger.log("SSO_B", "getAreDomainName url == " + UrlUtils.buildSignedUrl(params, GlobalConfig.ssoUrl + "/sdkAccount/getCurCountryInfo?"));

        return UrlUtils.buildSignedUrl(params, GlobalConfig.ssoUrl + "/sdkAccount/getCurCountryInfo?");
    }

    public String getUpdateGenderUrl(String uId, int gender) {
        // Only gender is filled, and the other four fields go as empty strings. For example,
        // gender 1 becomes "1" through gender + "", so the params carry gender=1, nickname="",
        // province="", city="", birthday="".
        String url = getUpdateUserInfoUrl(uId, gender + "", "", "", "", "");
        Logger.log("SSO_A", "getUpdateGenderUrl uid == " + uId);
        return url;
    }

    public String getUpdateNicknameUrl(String uId, String nickname) {
        // Fills only nickname, the third argument of getUpdateUserInfoUrl; the rest are empty
        // strings.
        String url = getUpdateUserInfoUrl(uId, "", nickname, "", "", "");
        Logger.log("SSO_A", "getUpdateGenderUrl uid == " + uId);
        return url;
    }

    public String getUpdateBirthdayUrl(String uId, String birthdayStr) {

        // birthdayStr is the last argument of getUpdateUserInfoUrl and is passed through as given,
        // with no format check here.
        String url = getUpdateUserInfoUrl(uId, "", "", "", "", birthdayStr);
        Logger.log("SSO_A", "getUpdateBirthdayUrl uid == " + uId);
        return url;
    }

    public String getUpdateAddressAreaUrl(String uId, String province, String city) {
        // Province and city go in together as the fourth and fifth arguments, while gender,
        // nickname and birthday stay empty.
        String url = getUpdateUserInfoUrl(uId, "", "", province, city, "");
        Logger.log("SSO_A", "getUpdateAddressAreaUrl uid == " + uId);
        return url;
    }

    public String getCheckMobileExistsUrl(String mobile) {
        // The mobile number becomes a path segment rather than a parameter, so only lang and
        // version are in the signed list.
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "checkMobileExists/mobile/" + mobile;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "checkMobileExits url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    public String getSendEmailCodeUrl(String email, String captchaValue, String captchaId) {
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "sendEmailCode";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Thirteen params are added in no set order. The sort below puts them in name order before
        // they reach buildSignedUrl, so a new param can be added anywhere in this list.
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("captchaId", captchaId));
        params.add(new BasicNameValuePair("captchaValue", captchaValue));
        params.add(new BasicNameValuePair("plat", GlobalConfig.userAgent));
        params.add(new BasicNameValuePair("ip", DeviceInfo2.getIp()));
        // action is fixed to "reg" here, while getClientSendCodeUrl takes it from its caller.
        params.add(new BasicNameValuePair("action", "reg"));
        params.add(new BasicNameValuePair("equipID", DeviceInfo2.getEquipId(GlobalConfig.application)));
        params.add(new BasicNameValuePair("equipType", DeviceInfo2.getEquipType()));
        params.add(new BasicNameValuePair("imei", DeviceInfo2.getImei()));
        params.add(new BasicNameValuePair("mac", DeviceInfo2.getMac()));
        params.add(new BasicNameValuePair("country", GlobalConfig.country));
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_B", "getClientSendEmailCodeUrl url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    public String getClientSendCodeUrl(String mobile, String captchaValue, String captchaId, String action) {
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "clientSendCode?";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("captchaId", captchaId));
        params.add(new BasicNameValuePair("captchaValue", captchaValue));
        params.add(new BasicNameValuePair("equipID", DeviceInfo2.getEquipId(GlobalConfig.application)));
        params.add(new BasicNameValuePair("equipType", DeviceInfo2.getEquipType()));
        params.add(new BasicNameValuePair("imei", DeviceInfo2.getImei()));
        params.add(new BasicNameValuePair("ip", DeviceInfo2.getIp()));
        params.add(new BasicNameValuePair("mac", DeviceInfo2.getMac()));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("plat", GlobalConfig.userAgent));
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        // String.compareTo is case-sensitive, so capitals sort before lowercase. equipID comes
        // before equipType because 'I' (73) is below 'T' (84). The full order is action,
        // captchaId, captchaValue, equipID, equipType, imei, ip, lang, mac, mobile, plat, version.
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getClientSendCodeUrl url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    /**
     * Shared by the four update helpers above. Any field passed as "" is still sent, with an empty
     * value.
     */
    public String getUpdateUserInfoUrl(String uId, String gender, String nickname, String province, String city, String birthday) {
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "updateUserInfo?";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uid", uId));
        params.add(new BasicNameValuePair("ip", DeviceInfo2.getIp()));
        params.add(new BasicNameValuePair("gender", gender));
        params.add(new BasicNameValuePair("birthday", birthday));
        params.add(new BasicNameValuePair("nickname", nickname));
        params.add(new BasicNameValuePair("province", province));
        params.add(new BasicNameValuePair("city", city));
        // The token is read from LoginPrefs on each call, so the URL carries whatever token is
        // stored at that moment.
        params.add(new BasicNameValuePair("tk", LoginPrefs.getInstance().getSsoToken()));
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        // Only the unsigned base is logged, not the full URL with uid and token.
        Logger.log("SSO_A", "getUpdateUserInfoUrl url == " + baseUrl);
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    /*************************************************************************************
     * 请求参数构建
     ************************************************************************************/
    public HashMap<String, String> buildLocationParams(GSMInfo info, String mobile) {
        // Returns an unsorted, unsigned HashMap. info must not be null, because its four fields
        // are read unconditionally and each is turned into a string with "" +.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("plat", GlobalConfig.userAgent);
        params.put("equipID", DeviceInfo2.getEquipId(GlobalConfig.application));
        params.put("equipType", DeviceInfo2.getEquipType());
        // softID is the fixed string "1.0" here and in buildLocationKeyParams.
        params.put("softID", "1.0");
        params.put("latitude", "" + info.latitude);
        params.put("longitude", "" + info.longitude);
        params.put("cid", "" + info.cid);
        params.put("lac", "" + info.lac);
        params.put("mac", DeviceInfo2.getMac());
        params.put("imei", DeviceInfo2.getImei());
        params.put("version", "3.0");
        return params;
    }

    /**
     * Same keys as buildLocationParams, plus key, which carries verify. HashMap keeps no order, so
     * the order of the puts here has no effect.
     */
    public HashMap<String, String> buildLocationKeyParams(GSMInfo info, String verify, String mobile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", verify);
        params.put("mobile", mobile);
        params.put("plat", GlobalConfig.userAgent);
        params.put("equipID", DeviceInfo2.getEquipId(GlobalConfig.application));
        params.put("equipType", DeviceInfo2.getEquipType());
        params.put("softID", "1.0");
        params.put("latitude", "" + info.latitude);
        params.put("longitude", "" + info.longitude);
        params.put("cid", "" + info.cid);
        params.put("lac", "" + info.lac);
        params.put("mac", DeviceInfo2.getMac());
        params.put("imei", DeviceInfo2.getImei());
        params.put("version", "3.0");
        return params;
    }

    /**
     * equipID is put as an empty string rather than a DeviceInfo2 value. softID comes from the
     * caller instead of the fixed "1.0" used by the location builders.
     */
    public HashMap<String, String> buildVerifyParams(GSMInfo info, String loginname, String password, String verify, final String captchaId, String softId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("captchaId", captchaId);
        params.put("cid", info.cid+"");
        params.put("equipType", DeviceInfo2.getEquipType());
        params.put("equipID", "");
        params.put("imei", DeviceInfo2.getImei());
        params.put("ip", DeviceInfo2.getIp());
        params.put("lac", info.lac+"");
        params.put("lang", GlobalConfig.language);
        params.put("latitude", info.latitude + "");
        params.put("loginname", loginname);
        params.put("longitude",info.longitude + "");
        params.put("mac", DeviceInfo2.getMac());
        params.put("password", password);
        params.put("plat", GlobalConfig.userAgent);
        params.put("softID", softId);
        params.put("verify", verify);
        params.put("version","3.0");
        return params;
    }

    /**
     * Unlike the other builders, this one adds deviceid from DeviceInfo2.getDeviceId alongside
     * imei and mac; code comes from the caller.
     */
    public HashMap<String, String> buildLoginParams(String softId, String loginname, String password, String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginname", loginname);
        params.put("password", password);
        params.put("plat", GlobalConfig.userAgent);
        params.put("code", code);
        params.put("ip", DeviceInfo2.getIp());
        params.put("mac", DeviceInfo2.getMac());
        params.put("imei", DeviceInfo2.getImei());
        params.put("deviceid", DeviceInfo2.getDeviceId());
        params.put("equipID", "");
        params.put("softID", softId);
        params.put("lang", GlobalConfig.language);
        params.put("version", "3.0");
        return params;
    }

    /**
     * action is fixed to "shortloginreg". The mobile number is also written to the log under the
     * tag "SSO_B  phone".
     */
    public HashMap<String, String> buildShortLoginParams(String captchaValue, String captchaId, String mobile, String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        Logger.log("SSO_B  phone", mobile);
        params.put("code", code);
        params.put("captchaValue", captchaValue);
        params.put("captchaId", captchaId);
        params.put("plat", GlobalConfig.userAgent);
        params.put("action", "shortloginreg");
        params.put("ip", DeviceInfo2.getIp());
        params.put("equipType", DeviceInfo2.getEquipType());
        params.put("equipID", "");
        params.put("mac", DeviceInfo2.getMac());
        params.put("imei", DeviceInfo2.getImei());

        params.put("lang", GlobalConfig.language);
        params.put("version", "3.0");
        return params;
    }

    /**
     * The token goes under the key "tk" and is supplied by the caller, not read from LoginPrefs as
     * in getUpdateUserInfoUrl.
     */
    public HashMap<String, String> buildTokenParams(String ssoTk) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tk", ssoTk);
        params.put("ip", DeviceInfo2.getIp());
        params.put("plat", GlobalConfig.userAgent);
        params.put("equipType", DeviceInfo2.getEquipType());
        params.put("equipID", "");
        params.put("imei", DeviceInfo2.getImei());
        params.put("mac", DeviceInfo2.getMac());
        params.put("lang", GlobalConfig.language);
        params.put("version", "3.0");
        return params;
    }

    /**
     * Carries the third-party token and the sign-on token along with the app credentials.
     * thirdType is the fixed string "21" in all three third-party builders, and no lang or version
     * is added.
     */
    public HashMap<String, String> buildThirdPartyParams(String thirdTk, String ssoTk, String appId, String appSecret, String appSignToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("thirdType", "21");
        params.put("thirdTk", thirdTk);
        params.put("ssoTk", ssoTk);
        params.put("appId", appId);
        params.put("appSecret", appSecret);
        params.put("appSignToken", appSignToken);
        params.put("plat", GlobalConfig.userAgent);
        return params;
    }

    /**
     * Same keys as buildThirdPartyParams, without ssoTk.
     */
    public HashMap<String, String> buildThirdTokenParams(String thirdTk, String appId, String appSecret, String appSignToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("thirdType", "21");
        params.put("thirdTk", thirdTk);
        params.put("appId", appId);
        params.put("appSecret", appSecret);
        params.put("appSignToken", appSignToken);
        params.put("plat", GlobalConfig.userAgent);
        return params;
    }

    /**
     * Sends a third-party code under thirdCode in place of a token; the other keys match
     * buildThirdTokenParams.
     */
    public HashMap<String, String> buildThirdCodeParams(String thirdCode, String appId, String appSecret, String appSignToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("thirdType", "21");
        params.put("thirdCode", thirdCode);
        params.put("appId", appId);
        params.put("appSecret", appSecret);
        params.put("appSignToken", appSignToken);
        params.put("plat", GlobalConfig.userAgent);
        return params;
    }

    /**
     * The sign-on token goes under the lowercase key "ssotk", not "tk" as in buildTokenParams, and
     * country is included alongside lang.
     */
    public HashMap<String, String> buildSsoPasswordParams(String ssoTk, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ssotk", ssoTk);
        params.put("password", password);
        params.put("plat", GlobalConfig.userAgent);
        params.put("lang", GlobalConfig.language);
        params.put("country", GlobalConfig.country);
        return params;
    }

    /*************************************************************************************
     * Account接口
     ************************************************************************************/
    /**
     * 服务时间接口
     */
    public String getServiceDataUrl() {
        // With a single param the sort has nothing to reorder. The base is ssoUrl + "/open/time",
        // with no account path.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_B", "getServiceData url == " + UrlUtils.buildSignedUrl(params, GlobalConfig.ssoUrl + "/open/time"));

        return UrlUtils.buildSignedUrl(params, GlobalConfig.ssoUrl + "/open/time");
    }

    public String getAreaUrl() {
        // Same signed lang-plus-version pattern as getCountryAreaUrl, getCaptchaUrl and
        // getMessageChannelUrl; only the endpoint name differs.
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "getArea";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getAreaUrl url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    public String getCountryAreaUrl() {
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "getCountry";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getCountryAreaUrl url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    public String getServiceAgreementUrl() {
        // Sorted order is country, lang, plat, version. country comes from GlobalConfig, not from
        // a caller argument as in getAreaDomainUrl.
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "getProtocol";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("plat", GlobalConfig.userAgent));
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("country", GlobalConfig.country));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_B", "getServiceAgreement url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    public String getConfigUrl() {
        // Only plat is sent; unlike the neighbouring methods, there is no lang or version.
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "getConfig";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("plat", GlobalConfig.userAgent));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getConfig url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    public String getCaptchaUrl() {
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "getCaptcha";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getCaptchaUrl url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    public String getCheckEmailExistsUrl(String mEmail) {
        // As in getCheckMobileExistsUrl, the address is a path segment and only lang and version
        // are signed params.
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "checkEmailExists/email/" + mEmail;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_B", "checkEmailExits url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    public String getMessageChannelUrl() {
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "getMsgChannel";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getMessageChannel url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    //----------登录相关接口----------
    public String getLoginUrl() {
        // Returned bare, with no params or signature added here.
        return GlobalConfig.ssoUrl + accountPath + "login";
    }

    public String getCheckTkUrl() {
        return GlobalConfig.ssoUrl + accountPath + "checkTk";
    }

    public String getRegUserUrl() {
        return GlobalConfig.ssoUrl + accountPath + "regUser";
    }


    /**
     * These three third-party login URLs use a fixed host instead of GlobalConfig.ssoUrl. The
     * logged text is that host path only, without params.
     */
    public String getQQLoginUrl(String accessToken, String openId, String appKey) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("openid", openId));
        params.add(new BasicNameValuePair("appkey", appKey));
        params.add(new BasicNameValuePair("plat", GlobalConfig.userAgent));
        params.add(new BasicNameValuePair("equipType", DeviceInfo2.getEquipType()));
        params.add(new BasicNameValuePair("equipID", ""));
        params.add(new BasicNameValuePair("imei", DeviceInfo2.getImei()));
        params.add(new BasicNameValuePair("mac", DeviceInfo2.getMac()));

        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getQQLoginUrl url == " + "https://sso.portal.example/oauth/appssoqq");
        return UrlUtils.buildSignedUrl(params, "https://sso.portal.example/oauth/appssoqq");
    }

    public String getGoogleLoginUrl(String idToken) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // id_token and clientip are the only fields besides plat, lang and version, and clientip
        // takes its value from DeviceInfo2.getIp.
        params.add(new BasicNameValuePair("id_token", idToken));
        params.add(new BasicNameValuePair("clientip", DeviceInfo2.getIp()));
        params.add(new BasicNameValuePair("plat", GlobalConfig.userAgent));
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getGoogleLoginUrl url == " + "https://sso.portal.example/oauth/appssogoogle");
        return UrlUtils.buildSignedUrl(params, "https://sso.portal.example/oauth/appssogoogle");
    }

    public String getFacebookLoginUrl(String accessToken) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The access token is sent under the name oauth_token.
        params.add(new BasicNameValuePair("oauth_token", accessToken));
        params.add(new BasicNameValuePair("plat", GlobalConfig.userAgent));
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getFacebookLoginUrl url == " + "https://sso.portal.example/oauth/appssofacebook");
        return UrlUtils.buildSignedUrl(params, "https://sso.portal.example/oauth/appssofacebook");
    }

    /**
     * Endpoints returned without parameters or signature.
     */
    public String getThirdAccessTokenUrl() {
        return GlobalConfig.ssoUrl + "/Oauth/getThirdAccessTokenByCode";
    }

    public String getOauthBindUrl() {
        return GlobalConfig.ssoUrl + "/Oauth/oauthBindAccountAndThird";
    }

    public String getCheckThirdBindUrl() {
        return GlobalConfig.ssoUrl + "/Oauth/checkThirdUserHasBindAccount";
    }

    public String getCreateQuickLoginUrl() {
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "createQuickLogin";
        Logger.log("SSO_A", "checkMobileExits url == " + baseUrl);
        return baseUrl;
    }

    public String getCheckQuickLoginUrl() {
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "checkQuickLogin";
        Logger.log("SSO_A", "checkMobileExits url == " + baseUrl);
        return baseUrl;
    }

    public String getMobileShortRegAndLoginUrl() {
        return GlobalConfig.ssoUrl + accountPath + "mobileShortRegAndLogin";
    }

    public String getCheckWeakPwdUrl() {
        // Like the other bare endpoints, this base is logged and returned unchanged.
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "IsweakPwd";
        Logger.log("SSO_A", "checkWeakPwdBaseUrl url == " + baseUrl);
        return baseUrl;
    }

    public String getVerifyPwdUrl() {
        // Version 3.0 is a path segment here, so no version param is added.
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "verifyPwd/version/3.0";
        Logger.log("SSO_A", "verifyPwdBaseUrl url == " + baseUrl);
        return baseUrl;
    }

    public String getUploadAvatarUrl() {
        return GlobalConfig.ssoUrl + accountPath + "uploadAvatar";
    }

    public String getUserByUidUrl(String mUid) {
        // uid is placed in the path before the fixed /dlevel/total segment. For example, uid 123
        // gives .../getUserByID/uid/123/dlevel/total, and then lang and version are signed on.
        String baseUrl = GlobalConfig.ssoUrl + accountPath + "getUserByID/uid/" + mUid + "/dlevel/total";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lang", GlobalConfig.language));
        params.add(new BasicNameValuePair("version", "3.0"));
        Collections.sort(params, new ParamNameComparator());
        Logger.log("SSO_A", "getUserByUidUrl url == " + UrlUtils.buildSignedUrl(params, baseUrl));
        return UrlUtils.buildSignedUrl(params, baseUrl);
    }

    /**
     * 参数比较器，按参数名排序
     */
    public class ParamNameComparator implements Comparator {

        /**
         * ParamNameComparator is a non-static inner class, so each new instance is tied to the
         * SsoUrlBuilder singleton. It implements the raw Comparator and casts, so a list holding
         * anything other than BasicNameValuePair throws ClassCastException.
         */
        public int compareByName(BasicNameValuePair param1, BasicNameValuePair param2) {
            // Ordinal, case-sensitive String comparison. Equal names return 0, and since
            // Collections.sort is stable, duplicates keep their insertion order. A null name
            // throws NullPointerException.
            return param1.getName().compareTo(param2.getName());
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareByName((BasicNameValuePair) object1, (BasicNameValuePair) object2);
        }
    }

}

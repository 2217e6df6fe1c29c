/*
 * Builds the system parameters and signed headers for an API call. The constructor picks one of
 * two signature types at random, and getSystemParams reports that choice as sign_method.
 * getHeaders signs the app key, API method, body, access token, device details and a fresh
 * timestamp with the hash that the chosen type selects.
 */
package app.http;

import android.os.Build;

import app.log.StrUtils;

import com.jd.smartcloudmobilesdk.init.AppManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.api.BleCodec;
import app.crypto.Digest;
import app.crypto.Sha1Util;

public class SignedRequest extends HttpRequest {
    public java.lang.String apiMethod;
    public java.lang.String signType;

    public SignedRequest(java.lang.String url, java.lang.String body, java.lang.String apiMethod, java.lang.String appSecretKey) {
        super(url, body, appSecretKey);
        this.apiMethod = apiMethod;
        // Each request picks "1203" or "8609" with equal chance; getHeaders hashes with
        // Digest.digest for 1203 and Sha1Util.hash for 8609.
        String[] data = {"1203", "8609"};
        int random = new java.util.Random().nextInt(data.length);
        this.signType = data[random];
    }

    @Override
    public Map<String, String> getSystemParams() {
        Map<String, String> systemParams = new HashMap<>();
        systemParams.put("plat", "Android");
        systemParams.put("hard_platform", Build.MODEL);
        systemParams.put("plat_version", Build.VERSION.RELEASE);
        systemParams.put("device_id", AppManager.InstanceHolder.INSTANCE.getDeviceUUID());
        systemParams.put("app_flag", AppManager.InstanceHolder.INSTANCE.getPackageName());
        systemParams.put("app_md5", AppManager.InstanceHolder.INSTANCE.getAppMD5());
        systemParams.put("app_version", AppManager.InstanceHolder.INSTANCE.getVersionName());
        systemParams.put("channel", AppManager.InstanceHolder.INSTANCE.getChannel());
        systemParams.put("method", this.getApiMethod());
        systemParams.put("sign_method", this.getSignType());
        return systemParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> signedParams = new HashMap<>();
        String accessToken = "";
        // With Constant.IS_INNER set, the headers carry app_key, tgt and the URL-encoded user pin;
        // otherwise they carry app_key and access_token.
        if (com.jd.smartcloudmobilesdk.utils.Constant.IS_INNER) {
            signedParams.put("app_key", AppManager.InstanceHolder.INSTANCE.getAppKey());
            signedParams.put("tgt", AppManager.InstanceHolder.INSTANCE.getUserTgt());
            accessToken = AppManager.InstanceHolder.INSTANCE.getUserPin();
            accessToken = URLEncoder.encode(accessToken);
            signedParams.put("pin", accessToken);
        } else {
            signedParams.put("app_key", AppManager.InstanceHolder.INSTANCE.getAppKey());
            accessToken = AppManager.InstanceHolder.INSTANCE.getAccessToken();
            signedParams.put("access_token", accessToken);
        }
        // One timestamp value feeds the timestamp header and both ends of the signed string, so
        // the two always agree.
        String timeStamp = BleCodec.timestamp();
        signedParams.put("timestamp", timeStamp);
        // The signed core is the app key, API method, body and access token joined in that order;
        // the access token is used in both modes, including the one that sends pin and tgt
        // instead.
        String signSecret = AppManager.InstanceHolder.INSTANCE.getAppKey();
        String deviceSecret = AppManager.InstanceHolder.INSTANCE.getAccessToken();
        String apiPath = getApiMethod();
        String body = getBody();
        String str = StrUtils.newBuilder(signSecret).append(apiPath).append(body).append(deviceSecret).toString();
        String OS = "Android";
        String verName = AppManager.InstanceHolder.INSTANCE.getVersionName();
        String hardPlat = Build.MODEL;
        String platVer = Build.VERSION.RELEASE;
        String devId = AppManager.InstanceHolder.INSTANCE.getDeviceUUID();
        String appMd5 = AppManager.InstanceHolder.INSTANCE.getAppMD5();
        String appFlag = AppManager.InstanceHolder.INSTANCE.getPackageName();
        String appSign = AppManager.InstanceHolder.INSTANCE.getAppSignature();
        // Device details are joined in a fixed order (platform name, version name, model, OS
        // release, device UUID, app MD5, package name, app signature), and changing that order
        // changes the signature.
        String mixSysInfo = new StringBuilder(OS).append(verName).append(hardPlat).append(platVer).append(devId).append(appMd5).append(appFlag).append(appSign).toString();
        String digest = "";
        if ("1203".equals(getSignType())) {
            String signMethod = "MD5";
            // For example, with timestamp T the hashed text is T + core + device details + "MD5" +
            // T, and the upper-cased hash becomes the signature header.
            String digestStr = new StringBuilder(timeStamp).append(str).append(mixSysInfo).append(signMethod).append(timeStamp).toString();
            digest = Digest.digest(digestStr);
            digest = digest.toUpperCase();
        } else if ("8609".equals(getSignType())) {
            String signMethod = "SHA-1";
            String digestStr = new StringBuilder(timeStamp).append(str).append(mixSysInfo).append(signMethod).append(timeStamp).toString();
            digest = Sha1Util.hash(digestStr);
            digest = digest.toUpperCase();
        }
        signedParams.put("signature", digest);
        return signedParams;
    }

    public final java.lang.String getApiMethod() {
        return this.apiMethod;
    }

    public final java.lang.String getSignType() {
        // Any value other than the two known types is replaced with "1203", so getHeaders always
        // takes one of its two branches.
        if (!"1203".equals(signType) && !"8609".equals(signType)) {
            signType = "1203";
        }
        return signType;
    }
}

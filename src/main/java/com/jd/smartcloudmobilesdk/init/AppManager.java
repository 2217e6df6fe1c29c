/*
 * Collects the identity of the host app and of the signed-in user for the SDK. User and session
 * values live in instance fields set by callers, and their getters turn null into a default. App
 * facts are computed on first request from the Context held by JDSmartSDK and cached in static
 * SharedStatus fields, so they are shared by every caller. These facts are the package name,
 * version, label, APK MD5, certificate SHA-1 and device UUID. A null or empty result is not
 * cached, so the next call tries again. The validated flag is mirrored into a store keyed by the
 * app key, so setAppKey must run before setValidated or isValidated.
 */
package com.jd.smartcloudmobilesdk.init;

import app.sdk.core.task.BleCodec;
import app.sdk.core.util.Digest;
import app.sdk.core.util.SharedStatus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.utils.JLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class AppManager {

    /**
     * Session values are plain public fields. Their getters map null to "", except channel, which
     * gets a fixed default, and none of them read any store.
     */
    public String accessToken;
    public String appKey;
    public String channel;
    public String userName;
    public String userPin;
    public String userTgt;
    /**
     * In-memory copy of the persisted flag. Once it is true, isValidated stops consulting the
     * store.
     */
    public boolean validated;

    public AppManager() {
    }

    // Holds the lazily created singleton
    public static class InstanceHolder {
        public static final AppManager INSTANCE = new AppManager();
    }

    public static AppManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getAccessToken() {
        return accessToken == null ? "" : accessToken;
    }

    public String getAppKey() {
        return appKey == null ? "" : appKey;
    }

    public String getAppMD5() {
        if (!TextUtils.isEmpty(SharedStatus.appMd5)) {
            return SharedStatus.appMd5;
        }
        Context context = JDSmartSDK.getInstance().getContext();
        if (context != null) {
            // Hashes the installed APK file itself, so the value differs whenever the APK bytes
            // differ. With no Context yet (before init or after release), nothing is cached and ""
            // is returned.
            SharedStatus.appMd5 = getFileMD5(new File(context.getPackageResourcePath()));
        }
        return SharedStatus.appMd5 == null ? "" : SharedStatus.appMd5;
    }

    public String getAppName() {
        if (!TextUtils.isEmpty(SharedStatus.appName)) {
            return SharedStatus.appName;
        }
        Context context = JDSmartSDK.getInstance().getContext();
        PackageInfo packageInfo = SharedStatus.packageInfo(PackageManager.GET_CONFIGURATIONS);
        if (context != null && packageInfo != null) {
            // labelRes is a resource id, so the name is resolved through the app's resources
            // rather than taken as a string from the package info.
            SharedStatus.appName = context.getResources().getString(
                    packageInfo.applicationInfo.labelRes);
        }
        return SharedStatus.appName == null ? "" : SharedStatus.appName;
    }

    public String getAppSignature() {
        if (!TextUtils.isEmpty(SharedStatus.appSignature)) {
            return SharedStatus.appSignature;
        }
        String sign = null;
        try {
            PackageInfo packageInfo = SharedStatus.packageInfo(PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                // Only the first signing certificate is used. Its bytes are parsed as X.509 and
                // re-encoded before hashing.
                byte[] bytes = packageInfo.signatures[0].toByteArray();
                InputStream is = new ByteArrayInputStream(bytes);
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
                byte[] encoded = cert.getEncoded();
                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] sha1 = md.digest(encoded);
                if (sha1 == null) {
                    sign = "";
                } else {
                    StringBuilder hex = new StringBuilder();
                    // Each byte becomes two upper-case hex digits, high nibble first. For example,
                    // 0x3A gives '3' (0x3A >> 4 = 3) and then 'A' (0x3A & 0x0F = 10). A 20-byte
                    // SHA-1 therefore yields 40 characters.
                    for (int i = 0; i < sha1.length; i++) {
                        hex.append("0123456789ABCDEF".charAt((sha1[i] & 0xFF) >> 4));
                        hex.append("0123456789ABCDEF".charAt(sha1[i] & 0x0F));
                    }
                    sign = hex.toString().trim().toUpperCase(Locale.US);
                }
                SharedStatus.appSignature = sign;
            }
        } catch (Exception e) {
            // Any failure, such as a parse error or an unknown algorithm, leaves the cache unset,
            // so "" is returned and the next call retries.
            e.printStackTrace();
        }
        return SharedStatus.appSignature == null ? "" : SharedStatus.appSignature;
    }

    // hash(package name + appKey + own app key + appKey), upper-cased
    public String getAuthIdentity(String appKey) {
        // The parameter shadows the field. With package "a.b", argument "K" and stored key "X",
        // the hashed input is "a.bKXK". An unset package name or key contributes "" rather than
        // "null", because both come from getters.
        return Digest.hash(getPackageName() + appKey + getAppKey() + appKey).toUpperCase();
    }

    // hash(app signature + appKey + own app key + appKey), upper-cased
    public String getAuthSignature(String appKey) {
        // Same layout as getAuthIdentity but starting with the certificate SHA-1 hex. If the
        // signature cannot be read, the input starts directly with the argument.
        return Digest.hash(getAppSignature() + appKey + getAppKey() + appKey).toUpperCase();
    }

    public String getChannel() {
        // Only null gets the default; an empty string set through setChannel is returned as is.
        return channel == null ? "jd" : channel;
    }

    public String getDeviceUUID() {
        if (!TextUtils.isEmpty(SharedStatus.deviceUuid)) {
            return SharedStatus.deviceUuid;
        }
        // A null or empty result is not treated as set, so creation is attempted again on the next
        // call.
        SharedStatus.deviceUuid = SharedStatus.createDeviceUuid();
        return SharedStatus.deviceUuid == null ? "" : SharedStatus.deviceUuid;
    }

    public String getPackageName() {
        if (!TextUtils.isEmpty(SharedStatus.packageName)) {
            return SharedStatus.packageName;
        }
        Context context = JDSmartSDK.getInstance().getContext();
        if (context != null) {
            SharedStatus.packageName = context.getPackageName();
        }
        return SharedStatus.packageName == null ? "" : SharedStatus.packageName;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public String getUserPin() {
        return userPin == null ? "" : userPin;
    }

    public String getUserTgt() {
        return userTgt == null ? "" : userTgt;
    }

    public int getVersionCode() {
        // -1 marks "not read yet". If the package info is unavailable, -1 is returned and the next
        // call retries.
        if (SharedStatus.versionCode == -1) {
            PackageInfo packageInfo = SharedStatus.packageInfo(PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                SharedStatus.versionCode = packageInfo.versionCode;
            }
        }
        return SharedStatus.versionCode;
    }

    public String getVersionName() {
        if (!TextUtils.isEmpty(SharedStatus.versionName)) {
            return SharedStatus.versionName;
        }
        PackageInfo packageInfo = SharedStatus.packageInfo(PackageManager.GET_CONFIGURATIONS);
        if (packageInfo != null) {
            SharedStatus.versionName = packageInfo.versionName;
        }
        return SharedStatus.versionName == null ? "" : SharedStatus.versionName;
    }

    public boolean isValidated() {
        if (!validated) {
            // Only a false flag triggers a read, so a true value is never re-read and an absent
            // entry reads as false. The key is derived from the current app key, so each app key
            // has its own flag; before setAppKey, the key is built from an empty app key.
            validated = BleCodec.getValue(JDSmartSDK.getInstance().getContext()
                    , Digest.hash(getAppKey() + "validated")
                    , Digest.hash("validated")
                    , false);
        }
        return validated;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        JLog.o("JDSmartSDK", "setAccessToken accessToken ");
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
        JLog.o("JDSmartSDK", "setAppKey appKey = " + this.appKey);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public void setUserTgt(String userTgt) {
        this.userTgt = userTgt;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
        // Writes to the same store key that isValidated reads, so the flag can be restored there
        // while the field is false. The key depends on getAppKey at call time.
        BleCodec.putValue(JDSmartSDK.getInstance().getContext()
                , Digest.hash(getAppKey() + "validated")
                , Digest.hash("validated")
                , validated);
    }

    private String getFileMD5(File file) {
        // A missing path or a directory yields null, which getAppMD5 caches as "not available
        // yet".
        if (file == null || !file.isFile()) {
            return null;
        }
        int len;
        byte[] buffer = new byte[1024];
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            // Reads in 1024-byte chunks and feeds only the len bytes actually read to the digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digester.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O or algorithm error yields null rather than a partial digest.
            return null;
        }
        // Signum 1 reads the 16 digest bytes as a non-negative number, which is then printed in
        // upper-case hex.
        BigInteger bigInt = new BigInteger(1, digester.digest());
        return bigInt.toString(16).toUpperCase();
    }
}

package app.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.jd.smartcloudmobilesdk.init.JDSmartSDK;

import java.util.UUID;

/**
 * Process-wide cache of the app facts AppManager reports (package, version, signature, APK MD5,
 * device UUID). Empty or -1 means not read yet.
 */
public class SharedStatus {
    public static String appMd5;
    public static String appName;
    public static String appSignature;
    public static String deviceUuid;
    public static String packageName;
    public static String versionName;
    public static int versionCode = -1;

    /**
     * This app's package info with the given flags, or null without a context or on error.
     */
    public static PackageInfo packageInfo(int flags) {
        Context context = JDSmartSDK.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The install's UUID: made once and kept in the SDK's preferences, so it survives restarts.
     */
    public static String createDeviceUuid() {
        Context context = JDSmartSDK.getInstance().getContext();
        if (context == null) {
            return UUID.randomUUID().toString();
        }
        SharedPreferences prefs = context.getSharedPreferences("jd_smart_sdk", Context.MODE_PRIVATE);
        String uuid = prefs.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }
}

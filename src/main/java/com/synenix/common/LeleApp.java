/*
 * Holds process-wide SDK state in static fields: the app configuration, the Android Context and an
 * initialized flag, all set by init. Getters read the configuration. The package name, files
 * directory and common request JSON are computed on first use and cached, so init must run before
 * them.
 */
package com.synenix.common;

import android.content.Context;

import com.synenix.sdk.AppConfig;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.proguard.PayloadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护应用全局信息
 */
public class LeleApp {

    /**
     * Holds the AppConfig given to init; the app id, key, secret and service URL are read from it.
     */
    private static PayloadListener config = new PayloadListener();

    public static String getAppId() {
        return config.getAppId();
    }

    public static String getAppKey() {
        return config.getAppKey();
    }

    public static String getAppSecret() {
        return config.getAppSecret();
    }
    private static String commonPostJson = null;
    /**
     * The payload is built once and kept as a string, so network and device fields reflect the
     * first call. Each call parses a fresh JSONObject that the caller may change freely.
     */
    public static JSONObject getCommonPostJson() throws JSONException{
        if(commonPostJson == null){
            JSONObject json = new JSONObject();
            json.put("appkey", getAppKey());
            // The app id is sent as a number parsed from its string form.
            json.put("appid",NumberHelper.parseIntNoException(getAppId()));
            json.put("vnum", LeleVersion.getVersion());//sdk自己的版本号
            json.put("netid",LeleDevice.getNetId());
            json.put("devname", LeleDevice.getDevName());
            json.put("sn", LeleDevice.getSN());
            json.put("type", LeleDevice.getType().ordinal());
            json.put("macid", LeleDevice.getMacId());
            commonPostJson = json.toString();
        }
        return new JSONObject(commonPostJson);
    }

    private static Context context;
    public static Context getContext(){
        return context;
    }
    private static void setContext(Context c){
        context = c;
    }

    private static String packageName = null;
    public static String getPackageName(){
        if(packageName == null)
            packageName = context.getPackageName();
        return packageName;
    }

    public static String getServiceUrl() {
        return config.getServiceUrl();
    }

    private static String filePath = null;

    public static String getFilePath() {
        if (filePath == null)
            filePath = context.getFilesDir().getAbsolutePath();
        return filePath;
    }

    private static boolean initialized = false;

    public static ErrorCode init(Context context, AppConfig config) {
        LeleApp.config.setConfig(config);
        LeleApp.setContext(context);
        setInited(true);
        return ErrorCode.NONE;
    }

    private static void setInited(boolean inited) {
        initialized = inited;
    }

    public static boolean isInited() {
        return initialized;
    }

    /**
     * Only the flag is cleared; the configuration, context and cached values remain.
     */
    public static void release() {
        LeleApp.setInited(false);
    }
}

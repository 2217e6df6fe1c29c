/*
 * Reads and writes the app's settings in the private "config_pref" shared preferences: the saved
 * device id and name, the control panel type, the last device type, and the volume-button and
 * vibration switches. Setters write with commit, so the value is on disk when they return, and
 * getters supply a default for any absent key. Some methods open the file through the
 * BaseApplication instance and others through the caller's Context, but they all use the same file
 * name. getInstance lazily builds one instance whose constructor stores the context and a second
 * preferences file in static fields.
 */
package com.talrirex.smarthome.remotecontrol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritelor.source.aidl.DeviceInfo;
import com.talrirex.smarthome.application.BaseApplication;

/**
 * 获取信息通用类
 */
public class AppPrefs {
    private static final String TAG = "e";
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    /**
     * When true, canUseVolButton and canVibrator return true whatever the stored flags say.
     */
    private static boolean alwaysEnabled;
    private static SharedPreferences preferences;
    private static AppPrefs instance;
    private static Context appContext;

    /**
     * 返回设备Id和设备Name的对象
     */
    public static DeviceInfo getDeviceInfo() {
        // A missing device id, or the empty one that saveDeviceInfo(null) writes, makes this
        // return null; the name falls back to a fixed default when no name was stored.
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString("device_id", "");
        String deviceName = sharedPreferences.getString("device_name", "LETV");
        if (!TextUtils.isEmpty(deviceId)) {
            return new DeviceInfo(1, deviceId, deviceName, null, null);
        }
        return null;
    }

    /**
     * 标志控制面板选择
     *
     * @param ctrlFlag
     */
    public static void setCtrlPanelType(int ctrlFlag) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("config_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("ctrl_panel_type", ctrlFlag);
        // commit is synchronous, so the calling thread waits until the value is written.
        editor.commit();

    }

    /**
     * 设置上次连接设备的类型
     */
    public static void setLastDeviceType(Context context, int type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("last_device_type", type);
        editor.commit();

    }

    public static void setCanUseVolButton(Context context, boolean canUseVolButton) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("can_use_vol_button", canUseVolButton);
        editor.commit();
    }

    public static void saveDeviceInfo(DeviceInfo deviceInfo) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null argument only blanks device_id, which getDeviceInfo then reports as no device;
        // device_name and connected keep their earlier values.
        if (deviceInfo != null) {
            editor.putBoolean("connected", true);
            editor.putString("device_id", deviceInfo.deviceId);
            editor.putString("device_name", deviceInfo.deviceName);
        } else {
            editor.putString("device_id", "");
        }
        editor.commit();
    }

    public static boolean canUseVolButton(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        if (alwaysEnabled) {
            return true;
        }
        // The default is true, so volume buttons count as usable until setCanUseVolButton(context,
        // false) stores otherwise.
        return sharedPreferences.getBoolean("can_use_vol_button", true);
    }

    /**
     * 获取控制面板选择
     */
    public static int getCtrlPanelType() {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("config_pref",
                Context.MODE_PRIVATE);
        // Returns 0 when no panel type has been saved.
        int flag = sharedPreferences.getInt("ctrl_panel_type", 0);
        return flag;
    }

    public static void setCanVibrator(Context context, boolean canVibrator) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("CAN_Vibrator", canVibrator);
        editor.commit();
    }

    public static boolean canVibrator(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        if (alwaysEnabled) {
            return true;
        }
        return sharedPreferences.getBoolean("CAN_Vibrator", true);
    }

    public static int getLastDeviceType(Context context) {
        // -1 means no device type has been stored yet.
        return context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).getInt("last_device_type", -1);
    }

    /**
     * synchronized so concurrent first calls build only one instance; every later call returns
     * that instance and ignores its context argument.
     */
    public static synchronized AppPrefs getInstance(final Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new AppPrefs(context);
        return instance;
    }

    private AppPrefs(final Context context) {
        appContext = context;
        preferences = context.getSharedPreferences("LetvPreferences", 0);
    }
}

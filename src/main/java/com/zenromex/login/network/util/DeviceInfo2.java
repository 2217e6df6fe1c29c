/*
 * Supplies the device fields sent with login requests. The device id comes from ANDROID_ID or,
 * failing that, a random UUID, and is cached in a static field for the life of the process. The
 * equip id, the imei and other helpers build on that id; the rest read Build, the network
 * interfaces, GlobalConfig or NetworkUtils.
 */
package com.zenromex.login.network.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 登录请求所带的设备信息
 */
public class DeviceInfo2 {

    /**
     * Process-wide cache; once set, every later call returns the same value until the process
     * ends.
     */
    private static String deviceId;

    /** 设备唯一标识: ANDROID_ID, 取不到时生成并保存在本进程内 */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            String id = null;
            // With no application set yet, or an empty ANDROID_ID, a random 32-character UUID
            // without dashes is used; it is not stored on disk, so each process start makes a new
            // one.
            if (GlobalConfig.application != null) {
                id = Settings.Secure.getString(GlobalConfig.application.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            deviceId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString().replace("-", "") : id;
        }
        return deviceId;
    }

    public static String getEquipId(Context context) {
        // The MD5 of the id and the model joined by "_", so a device with id "abc" and model "X1"
        // hashes "abc_X1".
        return Md5Utils.md5(getDeviceId() + "_" + Build.MODEL);
    }

    public static String getEquipType() {
        // An empty model falls back to the text "android".
        return TextUtils.isEmpty(Build.MODEL) ? "android" : Build.MODEL;
    }

    /** 应用不取电话权限, 以设备标识代替 */
    public static String getImei() {
        return getDeviceId();
    }

    public static String getMac() {
        // Always a fixed string; no interface is read.
        return "02:00:00:00:00:00";
    }

    public static String getIp() {
        try {
            // Returns the first non-loopback IPv4 address in the order the system lists
            // interfaces; IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned when no address matches or when listing throws, for example when
        // getNetworkInterfaces returns null.
        return "127.0.0.1";
    }

    public static String getUserAgent() {
        return GlobalConfig.userAgent;
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}

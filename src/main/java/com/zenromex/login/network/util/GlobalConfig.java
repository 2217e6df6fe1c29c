/*
 * Process-wide settings kept in public static fields that other classes read directly; application
 * stays null until something assigns it.
 */
package com.zenromex.login.network.util;

import android.app.Application;

public class GlobalConfig {
    public static boolean debugEnabled = true;
    public static Application application;
    public static String userAgent;
    public static String ssoUrl = "https://sso.account.example";
    public static String language = "zh-cn";
    public static String country = "CN";
}

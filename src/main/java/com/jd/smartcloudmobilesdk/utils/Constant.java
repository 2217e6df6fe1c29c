package com.jd.smartcloudmobilesdk.utils;

/**
 * SDK-wide switches. IS_INNER selects the in-house sign-in (tgt + pin) over the open access token;
 * SERVER_ADDRESS is the environment set by JDSmartSDK.setServer (0 production, 1 SIT).
 */
public class Constant {
    public static boolean IS_INNER = false;
    public static int SERVER_ADDRESS = 0;
}

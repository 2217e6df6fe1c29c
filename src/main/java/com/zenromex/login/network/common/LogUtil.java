/*
 * Passes the tag and message unchanged to Logger.log.
 */
package com.zenromex.login.network.common;

import com.zenromex.login.network.util.Logger;

/**
 * 登录SDK界面层的日志
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}

/*
 * Writes one "api_error" log line holding the code, message, url and response body joined as
 * key=value pairs.
 */
package com.zenromex.login.network.util;

/**
 * 记录网络请求的错误
 */
public class ErrorLogger {

    public static void log(int code, String message, String url, String response) {
        Logger.log("api_error", "code=" + code + " message=" + message + " url=" + url + " response=" + response);
    }
}

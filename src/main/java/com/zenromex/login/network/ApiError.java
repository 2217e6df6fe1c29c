/*
 * An immutable pair of a server error code and its message, the error type that
 * ApiCallback.onError receives.
 */
package com.zenromex.login.network;

/**
 * 服务端返回的错误: 错误码与提示
 */
public class ApiError {

    private final int errorCode;
    private final String message;

    public ApiError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

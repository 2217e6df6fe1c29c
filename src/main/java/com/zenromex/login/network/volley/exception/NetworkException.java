/*
 * Checked network exception whose only constructor passes an empty message.
 */
package com.zenromex.login.network.volley.exception;

/**
 * <p>描述：通用网络异常类</p>
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     */
    public NetworkException() {
        super("");// 错误信息
    }
}

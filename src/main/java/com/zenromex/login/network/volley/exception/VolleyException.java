/*
 * Checked request exception that carries a message from the caller; CONNECT_FAIL is a ready-made
 * message for a failed connection.
 */
package com.zenromex.login.network.volley.exception;

/**
 * <p>描述：网络请求异常类</p>
 */
public class VolleyException extends Exception{

    private static final long serialVersionUID = 1L;

    public static final String CONNECT_FAIL = " connected is fail!";

    /**
     * 构造函数
     *
     * @param errorMsg 异常错误信息
     */
    public VolleyException(String errorMsg) {
        super(errorMsg);// 错误信息
    }
}

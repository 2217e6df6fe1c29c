/*
 * Checked exception for parse failures; its only constructor always sets the fixed message below.
 */
package com.zenromex.login.network.volley.exception;

/**
 * <p>描述：解析异常类</p>
 */
public class ParseException extends Exception {


    private static final long serialVersionUID = 1L;

    private static final String ERROR_MSG = " parseError";

    /**
     * 构造函数
     */
    public ParseException() {
        super(ERROR_MSG);// 错误信息
    }
}

/*
 * Checked exception for JSON that cannot be parsed; its only constructor always sets the fixed
 * message below.
 */
package com.zenromex.login.network.volley.exception;

/**
 * <p>描述：Json无法解析的异常类</p>
 */
public class JsonCanNotParseException extends Exception {


    private static final long serialVersionUID = 1L;

    private static final String ERROR_MSG = "  JsonCanNotParseException";

    /**
     * 构造函数
     */
    public JsonCanNotParseException() {
        super(ERROR_MSG);// 错误信息
    }
}

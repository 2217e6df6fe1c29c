/*
 * Checked exception for wrongly returned data; its only constructor always sets the fixed message
 * below.
 */
package com.zenromex.login.network.volley.exception;

/**
 * <p>描述：数据返回有误的异常类</p>
 */
public class DataIsErrException extends Exception {


    private static final long serialVersionUID = 1L;

    private static final String ERROR_MSG = "  DataIsErrException";

    /**
     * 构造函数
     */
    public DataIsErrException() {
        super(ERROR_MSG);// 错误信息
    }
}

/*
 * Checked exception for data that was not updated; its only constructor always sets the fixed
 * message below.
 */
package com.zenromex.login.network.volley.exception;

/**
 * <p>描述：数据未更新异常类</p>
 */
public class DataNoUpdateException extends Exception {


    private static final long serialVersionUID = 1L;

    private static final String ERROR_MSG = " DataNoUpdateException";

    /**
     * 构造函数
     */
    public DataNoUpdateException() {
        super(ERROR_MSG);// 错误信息
    }
}

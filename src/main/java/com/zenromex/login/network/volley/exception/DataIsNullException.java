/*
 * Checked exception for empty data; its only constructor always sets the fixed message below.
 */
package com.zenromex.login.network.volley.exception;

/**
 * <p>描述：数据为空异常</p>
 */
public class DataIsNullException extends Exception {


    private static final long serialVersionUID = 1L;

    private static final String ERROR_MSG = "  DataIsNullException";

    /**
     * 构造函数
     */
    public DataIsNullException() {
        super(ERROR_MSG);// 错误信息
    }
}

/*
 * Checked exception for a lost token; its only constructor sets a message with no text.
 */
package com.zenromex.login.network.volley.exception;

/**
 * <p>描述：令牌失效异常</p>
 */
public class TokenLoseException extends Exception {


    private static final long serialVersionUID = 1L;

    private static final String ERROR_MSG = "";

    /**
     * 构造函数
     */
    public TokenLoseException() {
        super(ERROR_MSG);// 错误信息
    }
}

/*
 * Holds a send-code result; status is kept as a String here while errorCode is an int, so callers
 * compare status as text. Unset fields read null or 0.
 */
package com.zenromex.login.network.bean;

/**
 * 发送验证码的结果
 */
public class ClientSendCodeBean implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    private int errorCode;
    private String status;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


}

/*
 * Holds the agreement response: status, message, errorCode and the agreement url. Each field has a
 * plain getter and setter with no checks, so unset ints read 0 and unset strings read null.
 */
package com.zenromex.login.network.bean;

/**
 * 服务协议地址
 */
public class AgreementBean implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    private int status;
    private String message;
    private int errorCode;
    private String url;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}

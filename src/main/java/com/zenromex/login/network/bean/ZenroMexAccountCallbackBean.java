/*
 * Carries the result passed back after a successful login: a login status number, a head image
 * URL, a uid, a user name and an SSO token, all stored and returned unchanged.
 */
package com.zenromex.login.network.bean;

/**
 * 一账通登录成功回调信息
 * 
 * 
 */
public class ZenroMexAccountCallbackBean implements LetvBaseBean {
    /**
     * Defaults to 0 when unset, so a caller cannot tell a status of 0 from a missing one.
     */
    private int loginstatus;
    private String headUrl;
    private String uid;
    private String userName;
    private String ssotoken;

    /**
     * Explicit no-argument constructor; leaves every field at its default.
     */
    public ZenroMexAccountCallbackBean() {

    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getLoginstatus() {
        return loginstatus;
    }

    public String getSsotoken() {
        return ssotoken;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setLoginstatus(int loginstatus) {
        this.loginstatus = loginstatus;
    }

    public void setSsotoken(String ssotoken) {
        this.ssotoken = ssotoken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

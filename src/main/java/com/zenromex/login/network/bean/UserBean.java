/*
 * Holds the user data returned by a login, plus the token, the status, message and errorCode of
 * the response, and whether the account was just registered. UserParser fills the profile fields,
 * the token and isRegister; SsoUserParser then sets status, message and errorCode from the outer
 * response. ZenromexNetworkManager.saveLogin copies ssoTK and uid into LoginPrefs.
 */
package com.zenromex.login.network.bean;

/**
 * 登录成功后返回的用户信息
 */
public class UserBean implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String username;
    private String nickname;
    private String mobile;
    private String email;
    /**
     * SsoUserParser overwrites this with the outer response's status, so after that parser it
     * holds the response status, not the user's.
     */
    private int status;
    /**
     * UserParser stores the first comma-separated entry here; the sized pictures below are set
     * only when the string has exactly four entries.
     */
    private String picture;
    private String picture200x200;
    private String picture70x70;
    private String picture50x50;
    /**
     * Taken from the "ssotk" key and saved by saveLogin as the SSO token.
     */
    private String ssoTK;
    private String pw;
    private int gender;
    private String birthday;
    private String province;
    private String city;
    /**
     * Set only by SsoUserParser; UserParser leaves it null and errorCode 0.
     */
    private String message;
    private int errorCode;
    /**
     * Read from "isRegister" with optBoolean, so a missing key gives false.
     */
    private boolean isRegister;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture200x200() {
        return picture200x200;
    }

    public void setPicture200x200(String picture200x200) {
        this.picture200x200 = picture200x200;
    }

    public String getPicture70x70() {
        return picture70x70;
    }

    public void setPicture70x70(String picture70x70) {
        this.picture70x70 = picture70x70;
    }

    public String getPicture50x50() {
        return picture50x50;
    }

    public void setPicture50x50(String picture50x50) {
        this.picture50x50 = picture50x50;
    }

    public String getSsoTK() {
        return ssoTK;
    }

    public void setSsoTK(String ssoTK) {
        this.ssoTK = ssoTK;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public boolean isRegister() {
        return isRegister;
    }

    /**
     * Named setIsRegister while the getter is isRegister(); tools that match accessors by name may
     * not pair them.
     */
    public void setIsRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }


}

/*
 * Holds one registration check result as text, so it is compared as the string "1", not a number.
 */
package com.zenromex.login.network.bean;

/**
 * 手机号/邮箱是否已注册, result为1时已注册
 */
public class ChechMobBean implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }


}

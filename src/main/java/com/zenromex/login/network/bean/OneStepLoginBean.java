/*
 * Holds only the one-step login key; unset it reads null.
 */
package com.zenromex.login.network.bean;

/**
 * 一键登录的key
 */
public class OneStepLoginBean implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


}

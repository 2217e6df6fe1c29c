/*
 * Holds only the captcha image url; unset it reads null.
 */
package com.zenromex.login.network.bean;

/**
 * 图片验证码的地址
 */
public class GetverificationBean implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}

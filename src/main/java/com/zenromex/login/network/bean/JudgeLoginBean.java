/*
 * Holds the SSO token and user id returned for an automatic login check.
 */
package com.zenromex.login.network.bean;

/**
 * 自动登陆的数据
 */
public class JudgeLoginBean implements LetvBaseBean
{
    /**
     * 返回的SsoTK值
     */
    private String ssoTK;
    /**
     * 返回的用户ID值
     */
    public String uid;

    
    public String getSsoTK()
    {
        return ssoTK;
    }

    
    /**
     * uid is also a public field, so it can be read or changed without this getter.
     */
    public String getUid()
    {
        return uid;
    }

    
    public void setSsoTK(String ssoTK)
    {
        this.ssoTK = ssoTK;
    }

    
    public void setUid(String uid)
    {
        this.uid = uid;
    }

}

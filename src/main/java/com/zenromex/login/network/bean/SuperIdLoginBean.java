/*
 * Holds the reply from a SuperId login: an error code and message, a result flag, the bound SSO
 * account name, token and uid, an access token, a bind flag and a status. Fields are only stored
 * and returned; nothing here interprets the result or isbind strings.
 */
package com.zenromex.login.network.bean;

/**
 * SuperId登录返回信息
 * 
 */
public class SuperIdLoginBean implements LetvBaseBean
{
    /*错误码**/
    private int errorCode;
    /*提示信息**/
    private String message;
    /*开通结果标识**/
    private String result;
    /*绑定SSO账号信息**/
    private String accountname;
    /*绑定SSOTK信息**/
    private String ssotk;
    /**
     * Access token kept beside ssotk; it is stored separately and never derived from it.
     */
    private String accesstk;
    /*绑定SSOUID信息**/
    private String uid;
    /*是否已经绑定了SSO账号**/
    private String isbind;
    /*-1 为默认值**/
    private int status = -1;
    
    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getAccountname()
    {
        return accountname;
    }

    public String getSsotk()
    {
        return ssotk;
    }

    public String getAccesstk()
    {
        return accesstk;
    }

    public String getUid()
    {
        return uid;
    }

    /**
     * isbind is a string rather than a boolean, so callers must compare its text; null means it
     * was never set.
     */
    public String getIsbind()
    {
        return isbind;
    }

    public void setAccountname(String accountname)
    {
        this.accountname = accountname;
    }

    public void setSsotk(String ssotk)
    {
        this.ssotk = ssotk;
    }

    public void setAccesstk(String accesstk)
    {
        this.accesstk = accesstk;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public void setIsbind(String isbind)
    {
        this.isbind = isbind;
    }

    /**
     * Returns -1 when no setter has run, whereas getErrorCode returns 0 in that case, so -1 here
     * means the status was never set or was set to -1.
     */
    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
    
}

package com.zenromex.login.network.bean;

/**
 * 重置密码接口信息
 * @ClassName: ResetPwdBean
 */
public class ResetPwdBean implements LetvBaseBean
{            
    /**
     * Has no fields, so an instance carries nothing beyond its type.
     */
    public ResetPwdBean()
    {

    }

}

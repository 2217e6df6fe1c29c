/*
 * Keeps three channel strings, reg, resetpwd and cibn_s_num, each null until its setter is called;
 * no accessor validates its value.
 */
package com.zenromex.login.network.bean;

/**
 * 返回通道信息
 * 
 */
public class MessageChannelBean implements LetvBaseBean
{    
    /**
     * The three fields are independent; setting one never changes another.
     */
    private String reg;
    private String resetpwd;
    private String cibn_s_num;

    public String getReg()
    {
        return reg;
    }

    public String getResetpwd()
    {
        return resetpwd;
    }

    
    public void setReg(String reg)
    {
        this.reg = reg;
    }

    
    public void setResetpwd(String resetpwd)
    {
        this.resetpwd = resetpwd;
    }

    public String getCibn_s_num()
    {
        return cibn_s_num;
    }

    public void setCibn_s_num(String cibn_s_num)
    {
        this.cibn_s_num = cibn_s_num;
    }
    
}

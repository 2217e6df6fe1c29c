/*
 * Stores one long time value, stime, read and written through plain accessors.
 */
package com.zenromex.login.network.bean;

/**
 * 获取服务的数据,包括sso时间
 * @ClassName: GetServiceDataBean
 */
public class GetServiceDataBean implements  LetvBaseBean
{
    /**
     * Starts at 0L, so an unset value reads as zero.
     */
    private long stime = 0L;

    
    public long getStime()
    {
        return stime;
    }

    
    public void setStime(long stime)
    {
        this.stime = stime;
    }
    
}

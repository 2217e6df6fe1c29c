/*
 * Groups display text, a link, paging values and cache flags, plus a fixed three-slot array of
 * URLs filled by index through setUrl.
 */
package com.zenromex.login.network.bean;

/**
 * 存储url的接口.
 * 
 */
public class UrlConfigBean {

    public String title;// 相关标题

    public String summary;// 介绍

    public String url;// 链接

    public String imageUrl;// 图片链接

    public String content;// html本文

    public int timeout;

    public int pageIndex;// 页码
    
    public int pageSize;// 页数

    public final String[] urls;

    public boolean cacheHit;// 是否命中缓存

    public boolean cacheChange;// 缓存是否变化
    
    /**
     * Text fields start as empty strings rather than null, timeout starts at 200, and all three
     * URL slots start null.
     */
    public UrlConfigBean()
    {
        this.title = "";
        this.url = "";
        this.imageUrl = "";
        this.content = "";
        this.summary = "";
        this.timeout = 200;
        this.urls = new String[3];
    }
    /**
     * 设置对应接口的链接信息（GET）
     */
    public void setUrl(int errorCode, String url)
    {
        // Only indexes 0 to 2 are stored; for example setUrl(1, u) fills urls[1], while setUrl(3,
        // u) or setUrl(-1, u) is silently ignored.
        if(errorCode < 3 && errorCode >= 0)
        {
           urls[errorCode] = url; 
        }
    }
    
    /**
     * Returns the live array, so writes to its slots change this bean.
     */
    public final String[] getUrls()
    {
       return urls; 
    }

}

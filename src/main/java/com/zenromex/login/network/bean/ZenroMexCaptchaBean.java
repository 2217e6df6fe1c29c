/*
 * Pairs a captcha bitmap with the cookeId string that goes with it; both are null until set.
 */
package com.zenromex.login.network.bean;

import android.graphics.Bitmap;

/**
 * 验证码信息
 */
public class ZenroMexCaptchaBean implements LetvBaseBean
{
    private Bitmap bitmap;
    
    private String cookeId; 


    
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    
    public String getCookeId()
    {
        return cookeId;
    }

    
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    
    /**
     * The id and the bitmap are set independently, so one can be present without the other.
     */
    public void setCookeId(String cookeId)
    {
        this.cookeId = cookeId;
    }
    
}

/*
 * Exposes four public fields, cid, lac, longitude and latitude, all zero until assigned.
 */
package com.zenromex.login.network.bean;

public class GSMInfo implements LetvBaseBean {

    public int cid;

    public int lac;

    public double longitude;

    public double latitude;

    public GSMInfo()
    {

    }

}

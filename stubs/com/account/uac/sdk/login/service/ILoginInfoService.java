/*
 * Stand-in for the phone vendor's account service AIDL (com.account.uac, on vendor phones only): the service is never bound here, so no token is ever returned.
 */
package com.account.uac.sdk.login.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.account.uac.sdk.login.service.callback.TokenCallback;

public interface ILoginInfoService {

    void registerCallback(String key, TokenCallback callback) throws RemoteException;

    void unregisterCallback(String key, TokenCallback callback) throws RemoteException;

    void getToken(String appId, String packageName, String imei, long requestTime, String sign, int loginType) throws RemoteException;

    abstract class Stub {
        /** The vendor service is never bound here, so there is no interface to hand out. */
        public static ILoginInfoService asInterface(IBinder binder) {
            return null;
        }
    }
}

/*
 * Stand-in for the phone vendor's account service AIDL (com.account.uac, on vendor phones only): the service is never bound here, so no token is ever returned.
 */
package com.account.uac.sdk.login.service.callback;

public interface TokenCallback {
    void onResult(String message);
}

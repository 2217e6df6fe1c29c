package com.jd.smartcloudmobilesdk.authorize;

/**
 * Answer of an authorization: the authorization code (to exchange for a token), or null and the
 * reason.
 */
public interface AuthorizeCallback {
    void onResponse(String code, String message);
}

/*
 * Stand-in for the Weibo SDK (sign-in service, not served on Maven Central): only the members the login SDK calls; authorising answers as a user who cancels.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}

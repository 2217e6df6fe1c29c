/*
 * Holds the token the cloud issues for the device itself. The four snake_case fields are the JSON
 * keys and share names and types with the last four fields of ActivateData. All four are strings,
 * expire_in included.
 */
package com.jd.smartcloudmobilesdk.activate;

/**
 * The device's own token issued with an activation.
 */
public class AuthModel {
    /**
     * A String rather than a number, so a value the cloud sends in either form is carried as text.
     */
    public String expire_in;
    public String access_token;
    public String refresh_token;
    public String token_type;

    public String getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(String expire_in) {
        this.expire_in = expire_in;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    @Override
    public String toString() {
        // Lists all four token fields as name=value. A null field prints "null".
        return "AuthModel{" + "expire_in=" + expire_in + ", " + "access_token=" + access_token + ", " + "refresh_token=" + refresh_token + ", " + "token_type=" + token_type + "}";
    }
}

/*
 * Parses user data posted back by the web login page: the outer object carries status, message and
 * errorCode, and "bean" carries the user read by the inherited parseUser.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析网页登录回传的用户数据: {"status":1,"message":"","bean":{"ssotk":..,"result":{用户}}}
 */
public class SsoUserParser extends UserParser {

    /**
     * @return 解析出的用户, 状态与提示在status/message中; 数据不是JSON时抛出JSONException
     */
    public UserBean fetchUser(String data) throws JSONException {
        // Throws JSONException when data is not a JSON object; no other error is thrown for
        // missing keys.
        JSONObject object = new JSONObject(data);
        JSONObject body = object.optJSONObject("bean");
        // A missing or non-object "bean" gives an empty UserBean rather than an error, so callers
        // must check status or uid.
        UserBean user = body == null ? new UserBean() : parseUser(body);
        // optInt and optString give 0 and "" for missing keys, and status replaces the value
        // parseUser read from the user object.
        user.setStatus(object.optInt("status"));
        user.setMessage(object.optString("message"));
        user.setErrorCode(object.optInt("errorCode"));
        return user;
    }
}

/*
 * Parses login responses into a UserBean. Both parse entry points hand the JSON object to
 * parseUser, which reads the token and isRegister from the object itself and the profile fields
 * from its "result" object when present. The picture string is split on commas into the main and
 * sized pictures.
 */
package com.zenromex.login.network.parser;

import android.text.TextUtils;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析登录接口返回的用户信息: {"status":1,"errorCode":0,"bean":{"ssotk":..,"result":{用户}}}
 */
public class UserParser extends JsonObjectParser {

    @Override
    protected LetvBaseBean parseObject(JSONObject jsonObject) throws JSONException {
        return parseUser(jsonObject);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        // The object must be a JSONObject; anything else fails with ClassCastException.
        return this.parseUser((JSONObject) object);
    }

    protected UserBean parseUser(JSONObject object) throws JSONException {
        UserBean bean = new UserBean();
        bean.setSsoTK(getString(object, "ssotk"));
        bean.setIsRegister(object.optBoolean("isRegister"));
        // Without a "result" key, the profile fields are read from the same object as the token.
        JSONObject user = object.has("result") ? object.getJSONObject("result") : object;
        bean.setUid(getString(user, "uid"));
        bean.setUsername(getString(user, "username"));
        bean.setNickname(getString(user, "nickname"));
        bean.setMobile(getString(user, "mobile"));
        bean.setEmail(getString(user, "email"));
        bean.setStatus(getInt(user, "status"));
        bean.setGender(getInt(user, "gender"));
        bean.setBirthday(getString(user, "birthday"));
        bean.setProvince(getString(user, "province"));
        bean.setCity(getString(user, "city"));
        String picture = getString(user, "picture");
        if (!TextUtils.isEmpty(picture)) {
            // For "a,b,c,d", picture is a, 200x200 is b, 70x70 is c and 50x50 is d; for "a,b" only
            // picture is set to a, and the sized fields stay null.
            String[] pictures = picture.split(",");
            bean.setPicture(pictures[0]);
            if (pictures.length == 4) {
                bean.setPicture200x200(pictures[1]);
                bean.setPicture70x70(pictures[2]);
                bean.setPicture50x50(pictures[3]);
            }
        }
        return bean;
    }
}

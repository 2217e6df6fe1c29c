/*
 * Parses the weak-password check and password verification responses into a WeakPwdBean. Both
 * entry points take the raw string and parse it into a JSON object, reading status, errorCode and
 * message from the top level and pwdMD5 from the optional "bean" object.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.WeakPwdBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析弱密码检测与密码校验的结果
 */
public class WeakPwdParser extends JsonStringParser {

    @Override
    protected LetvBaseBean parseString(String s) throws JSONException {
        return parseWeakPwd(s);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        // The object must be a String; anything else fails with ClassCastException.
        return this.parseWeakPwd((String) object);
    }

    protected WeakPwdBean parseWeakPwd(String object) throws JSONException {
        WeakPwdBean bean = new WeakPwdBean();
        // Throws JSONException when the string is not a JSON object.
        JSONObject obj = new JSONObject(object);
        bean.setStatus(getInt(obj, "status"));
        bean.setErrorCode(getInt(obj, "errorCode"));
        bean.setMessage(getString(obj, "message"));
        JSONObject body = obj.optJSONObject("bean");
        // Without "bean", pwdMD5 stays null while status and message are still set.
        if (body != null) {
            bean.setPwdMD5(getString(body, "pwdMD5"));
        }
        return bean;
    }
}

/*
 * Builds a SuperIdLoginBean from the whole response text. It always reads the top-level status,
 * message and errorCode, and reads the login fields inside "bean" only when status is non-zero. As
 * a JsonStringParser it does no status check of its own, so a failed login still comes back as a
 * bean for the caller to inspect.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.SuperIdLoginBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperIdLoginParser extends JsonStringParser {
    @Override
    protected LetvBaseBean parseString(String object) throws JSONException {
        return parseSuperIdLogin(object);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseSuperIdLogin((String) object);
    }

    protected SuperIdLoginBean parseSuperIdLogin(String object) throws JSONException {
        SuperIdLoginBean bean = new SuperIdLoginBean();
        JSONObject object_json = new JSONObject(object);
        bean.setStatus(getInt(object_json, "status"));
        bean.setMessage(getString(object_json, "message"));
        bean.setErrorCode(getInt(object_json, "errorCode"));
        // Status 0, including a missing status, which optInt reads as 0, returns with only the
        // three top-level fields, so a failure response without "bean" doesn't throw.
        if (bean.getStatus() == 0) {
            return bean;
        }
        // A non-zero status needs a "bean" object; without one, getJSONObject throws and
        // parseResponse reports ParseException.
        JSONObject bodyObj = object_json.getJSONObject("bean");
        // The has checks leave absent fields at the bean's own defaults instead of overwriting
        // them with "".
        if (bodyObj.has("uid")) {
            bean.setUid(getString(bodyObj, "uid"));
        }
        if (bodyObj.has("isBind")) {
            bean.setIsbind(getString(bodyObj, "isBind"));
        }
        if (bodyObj.has("accountname")) {
            bean.setAccountname(getString(bodyObj, "accountname"));
        }
        if (bodyObj.has("ssotk")) {
            bean.setSsotk(getString(bodyObj, "ssotk"));
        }
        if (bodyObj.has("result")) {
            bean.setResult(getString(bodyObj, "result"));
        }
        if (bodyObj.has("accessToken")) {
            bean.setAccesstk(getString(bodyObj, "accessToken"));
        }
        return bean;
    }

}

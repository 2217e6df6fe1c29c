/*
 * Reads the "key" string from the "bean" object of a successful status/errorCode response into a
 * OneStepLoginBean.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.OneStepLoginBean;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepLoginParser extends JsonObjectParser {
    @Override
    protected LetvBaseBean parseObject(JSONObject jsonObject) throws JSONException {
        return parseOneStepLogin(jsonObject);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseOneStepLogin((JSONObject) object);
    }

    protected OneStepLoginBean parseOneStepLogin(JSONObject object) throws JSONException {
        OneStepLoginBean bean = new OneStepLoginBean();
        // The strict getter throws when "key" is missing, so parseResponse reports ParseException
        // instead of returning an empty key.
        bean.setKey(object.getString("key"));
        return bean;
    }
}

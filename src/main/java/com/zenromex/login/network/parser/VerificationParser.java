/*
 * Reads the "url" string from the response's "bean" object into a GetverificationBean.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.GetverificationBean;
import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码解析器
 */
public class VerificationParser extends JsonObjectParser {

    @Override
    protected LetvBaseBean parseObject(JSONObject object) throws JSONException {
        return parseVerification(object);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseVerification((JSONObject) object);
    }

    protected GetverificationBean parseVerification(JSONObject object) throws JSONException {
        GetverificationBean bean = new GetverificationBean();
        // The strict getter throws when "url" is missing, so parseResponse reports ParseException
        // instead of returning an empty URL.
        bean.setUrl(object.getString("url"));
        return bean;
    }

}

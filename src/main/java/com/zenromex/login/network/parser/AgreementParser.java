/*
 * Builds an AgreementBean from the whole response text. It reads the top-level status, message and
 * errorCode, and the url inside the "bean" object. As a JsonStringParser it accepts any non-empty
 * JSON object and gets the full text as its payload.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.AgreementBean;
import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议解析器
 *
 */
public class AgreementParser extends JsonStringParser {

    @Override
    protected LetvBaseBean parseString(String s) throws JSONException {
        return parseAgreement(s);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseAgreement((String) object);
    }

    protected AgreementBean parseAgreement(String object) throws JSONException {
        AgreementBean bean = new AgreementBean();
        JSONObject obj=new JSONObject(object);
        bean.setStatus(getInt(obj, "status"));
        bean.setMessage(getString(obj, "message"));
        bean.setErrorCode(getInt(obj, "errorCode"));
        // getJSONObject throws when "bean" is missing or not an object, and parseResponse reports
        // that as ParseException.
        JSONObject rootJson=obj.getJSONObject("bean");
        bean.setUrl(getString(rootJson,"url"));
        return bean;
    }

}

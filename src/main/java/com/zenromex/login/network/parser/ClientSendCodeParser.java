/*
 * Parses the whole response text into a ClientSendCodeBean holding errorCode, status and message.
 * Any non-empty JSON object passes the JsonStringParser success check, so failures reported by the
 * server still come back as a bean.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.ClientSendCodeBean;
import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端发送码解析器
 */
public class ClientSendCodeParser extends JsonStringParser {
    @Override
    protected LetvBaseBean parseString(String s) throws JSONException {
        return parseClientSendCode(s);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseClientSendCode((String) object);
    }

    protected ClientSendCodeBean parseClientSendCode(String object) throws JSONException {
        ClientSendCodeBean bean = new ClientSendCodeBean();
        JSONObject bodyObject = new JSONObject(object);
        // These strict getters throw when a key is absent, so a response missing any of the three
        // fields fails as ParseException. status is read as text, so a numeric 1 becomes "1".
        bean.setErrorCode(bodyObject.getInt("errorCode"));
        bean.setStatus(bodyObject.getString("status"));
        bean.setMessage(bodyObject.getString("message"));
        return bean;
    }
}

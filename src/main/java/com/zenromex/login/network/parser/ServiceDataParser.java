/*
 * Reads the server time "stime" as a long from the top level of the response text into a
 * GetServiceDataBean. JsonStringParser accepts any non-empty JSON object, so no status check takes
 * place.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.GetServiceDataBean;
import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器时间解析器
 *
 */
public class ServiceDataParser extends JsonStringParser {

    @Override
    protected LetvBaseBean parseString(String s) throws JSONException {
        return parseServiceData(s);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseServiceData((String) object);
    }

    protected GetServiceDataBean parseServiceData(String object) throws JSONException {
        GetServiceDataBean bean = new GetServiceDataBean();
        JSONObject bodyObject = new JSONObject(object);
        // getLong throws when "stime" is missing or not a number, which parseResponse reports as
        // ParseException.
        bean.setStime(bodyObject.getLong("stime"));
        return bean;
    }

}

/*
 * Turns a JSON response into a bean of type T. send runs prepare and then queues the request with
 * the VolleyManager singleton. On each response, parseResponse builds a parser only if none is set
 * yet, hands it the bean class, and stores the result as network or cache data depending on where
 * the response came from.
 */
package com.zenromex.login.network.request;

import android.text.TextUtils;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.parser.HeaderBodyParser;
import com.zenromex.login.network.parser.JsonObjectParser;
import com.zenromex.login.network.parser.JsonStringParser;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.exception.DataIsErrException;
import com.zenromex.login.network.volley.exception.DataIsNullException;
import com.zenromex.login.network.volley.exception.DataNoUpdateException;
import com.zenromex.login.network.volley.exception.JsonCanNotParseException;
import com.zenromex.login.network.volley.exception.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBeanRequest<T extends LetvBaseBean> extends VolleyRequest<T> {

    private Class<T> dataClass;
    private int parseType;

    public JsonBeanRequest() {
        // dataClass stays null here, and parseResponse hands that null to the parser.
        this(null);
    }

    public JsonBeanRequest(Class<T> clazz) {
        this(clazz, 0);
    }

    public JsonBeanRequest(Class<T> clazz, int parseType) {
        this.dataClass = clazz;
        this.parseType = parseType;
    }

    @Override
    public final VolleyRequest<T> send() {
        prepare();
        VolleyManager.getInstance().addRequest(this);
        return this;
    }

    @Override
    protected void parseResponse(VolleyResponse response, VolleyResponse.ResponseSupplier supplier) throws DataIsErrException, DataIsNullException, DataNoUpdateException, JsonCanNotParseException, ParseException {
        if (response == null || TextUtils.isEmpty(response.data)) {
            throw new DataIsNullException();
        }
        String responseData = response.data;
        JSONObject mDataResult = null;
        try {
            // The parser is chosen only once, so later responses skip the JSON pre-check and reuse
            // it. A top-level body key wins over bean: {"bean":{},"body":{}} gets
            // HeaderBodyParser.
            if (parser == null) {
                mDataResult = new JSONObject(responseData);
                // 根据返回数据的结构选择解析器
                if (mDataResult.has("body")) {
                    setParser(new HeaderBodyParser(parseType));
                } else if (mDataResult.has("bean")) {
                    setParser(new JsonObjectParser(parseType));
                } else {
                    setParser(new JsonStringParser(parseType));
                }
            }
        } catch (JSONException e) {
            // Only a response that is not a JSON object lands here; exceptions from
            // parser.parseResponse below propagate unchanged.
            throw new DataIsErrException();
        }
        if (parser != null) {
            parser.setBeanClass(dataClass);
            // Network and cache results go to separate fields, so one never overwrites the other.
            if (supplier == VolleyResponse.ResponseSupplier.NETWORK) {
                networkData = parser.parseResponse(responseData);
            } else {
                cacheData = parser.parseResponse(responseData);
            }
        }
    }
}

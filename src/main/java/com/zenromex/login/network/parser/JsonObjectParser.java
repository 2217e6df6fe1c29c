/*
 * Base for responses shaped as {"status":..,"errorCode":..,"message":..,"bean":{...}}. isSuccess
 * records the message and errorCode, then extractBean passes the "bean" object to parseObject.
 * Subclasses override parseObject to build their bean; the default returns null.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectParser<T extends LetvBaseBean> extends AbstractResponseParser {
    public JsonObjectParser() {
        this(0);
    }

    public JsonObjectParser(int type) {
        super(type);
    }


    protected JSONObject extractBean(String jsonString) throws JSONException {
        return new JSONObject(jsonString).optJSONObject("bean");
    }

    protected T parseObject(JSONObject jsonObject) throws JSONException {
        return null;
    }

    @Override
    protected Object extractData(String jsonString) throws JSONException {
        return this.extractBean(jsonString);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseObject((JSONObject) object);
    }

    @Override
    protected boolean isSuccess(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // With no status key, the status is set to 0 and the response fails, which leads to
            // JsonCanNotParseException under the default isParseFailure.
            if (!obj.has("status")) {
                setStatus(0);
                return false;
            }
            // A status that is not numeric throws here; the catch below turns that into false.
            int temp = obj.getInt("status");
            int errorCode = obj.optInt("errorCode");
            setMessage(obj.optString("message"));
            // getStatus reports the errorCode, not the "status" field.
            setStatus(errorCode);
            // For example, status 1 with errorCode 0 succeeds, while status 1 with errorCode 1001
            // fails and getStatus returns 1001.
            if (temp == 1 && errorCode == 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}

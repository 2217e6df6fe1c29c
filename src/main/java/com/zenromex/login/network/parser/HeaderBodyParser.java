/*
 * Parses responses shaped as {"header":{...},"body":{...}}, where the header status decides the
 * outcome. isSuccess must run before extractData: it stores the header status in the public status
 * field, and extractBody and isParseFailure both read that field. Status 1 or 6 counts as success,
 * 4 makes parseResponse throw DataNoUpdateException, and any other value makes it throw
 * JsonCanNotParseException. The base parseObject returns null, so a subclass supplies the actual
 * bean.
 */
package com.zenromex.login.network.parser;

import android.text.TextUtils;

import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderBodyParser<T extends LetvBaseBean> extends AbstractResponseParser {
    /**
     * Header status from the latest isSuccess call that found a header. It is kept apart from the
     * base class's private status, which setStatus sets to the same value.
     */
    public int status;
    /**
     * Updated only for header statuses 1 and 4; for other statuses it keeps the value from the
     * previous response parsed by this instance.
     */
    public String markId;

    public HeaderBodyParser() {
        this(0);
    }

    public HeaderBodyParser(int type) {
        super(type);
    }


    protected T parseObject(JSONObject jsonObject) {
        return null;
    }


    protected JSONObject extractBody(String json) throws JSONException {
        // Only header statuses 1 and 6 carry a body
        if (status != 1 && status != 6) {
            return null;
        }

        JSONObject object = new JSONObject(json);

        if (isNullObject(object)) {
            return null;
        }
        JSONObject body = object.optJSONObject("body");
        if (!isNullObject(body)) {
            // An empty "{}" body is treated like a missing one, so parseResponse throws
            // ParseException for it.
            if (!TextUtils.equals(body.toString(), "{}")) {
                return body;
            }
        }
        return null;
    }

    // Header status 4 means the data has not changed
    @Override
    public boolean isParseFailure() {
        return status != 4;
    }

    @Override
    protected Object extractData(String jsonString) throws JSONException {
        return extractBody(jsonString);
    }

    @Override
    protected LetvBaseBean parseData(Object data) {
        return this.parseObject((JSONObject) data);
    }

    public String getMarkId() {
        return markId;
    }

    @Override
    protected boolean isSuccess(String json) {
        // Stays false unless the header status is 1 or 6.
        boolean isRefresh = false;
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject object = obj.optJSONObject("header");
            if (isNullObject(object)) {
                setStatus(0);
                return isRefresh;
            }
            status = object.optInt("status");
            setStatus(status);
            switch (status) {
                case 1:
                    markId = object.optString("markid");
                    isRefresh = true;
                    break;
                case 6:
                    isRefresh = true;
                    break;
                case 4:
                    markId = object.optString("markid");
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isRefresh;
    }
}

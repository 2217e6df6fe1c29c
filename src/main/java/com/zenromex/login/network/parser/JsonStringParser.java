/*
 * Base for parsers that read the whole response text themselves. Success means only that the text
 * is not empty, the payload is the same string unchanged, and parseString builds the bean. The
 * default parseString returns null, so subclasses override it.
 */
package com.zenromex.login.network.parser;

import android.text.TextUtils;

import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONException;

public class JsonStringParser<T extends LetvBaseBean> extends AbstractResponseParser {

    public JsonStringParser() {
        this(0);
    }

    public JsonStringParser(int type) {
        super(type);
    }

    protected T parseString(String object) throws JSONException {
        return null;
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseString((String) object);
    }

    @Override
    protected Object extractData(String json) {
        return passThrough(json);
    }


    @Override
    protected boolean isSuccess(String object) {
        // parseResponse has already rejected empty text, so on that path this always returns true
        // and every JSON object reaches parseString.
        return !TextUtils.isEmpty(object);
    }

    protected String passThrough(String str) {
        return str;
    }
}

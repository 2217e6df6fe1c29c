/*
 * Turns a raw JSON response string into a typed bean through a fixed pipeline. parseResponse
 * rejects empty or non-JSON text, asks the subclass's isSuccess whether the response is usable,
 * then calls extractData to pick out the payload and parseData to build the bean. isSuccess runs
 * first and may record a status and message through setStatus and setMessage, which callers read
 * afterwards with getStatus and getMessage. Each failure stage throws its own exception type, so
 * callers can tell empty, malformed, unparsable and unchanged responses apart.
 */
package com.zenromex.login.network.parser;

import android.text.TextUtils;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.volley.exception.DataIsErrException;
import com.zenromex.login.network.volley.exception.DataIsNullException;
import com.zenromex.login.network.volley.exception.DataNoUpdateException;
import com.zenromex.login.network.volley.exception.JsonCanNotParseException;
import com.zenromex.login.network.volley.exception.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象解析器
 */
public abstract class AbstractResponseParser<T extends LetvBaseBean, D> extends JsonHelper {
    private int type;
    private int status;
    private String message;

    protected Class<T> beanClass;

    public AbstractResponseParser(int type) {
        this.type = type;
    }

    public void setBeanClass(Class<T> clazz) {
        this.beanClass = clazz;
    }


    protected void setMessage(String message) {
        this.message = message;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    protected abstract boolean isSuccess(String object);

    protected abstract D extractData(String json) throws JSONException;

    protected abstract T parseData(D object) throws JSONException;

    public T parseResponse(String json) throws DataIsErrException,
            DataIsNullException, DataNoUpdateException, JsonCanNotParseException, ParseException {
        // The body may carry login tokens, so it is not written to the log
        Logger.log("YDD response received");
        if (TextUtils.isEmpty(json)) {
            throw new DataIsNullException();
        }

        // The parsed object is thrown away; this only checks that the text is a JSON object, so an
        // array or plain text fails with DataIsErrException before isSuccess sees it.
        try {
            JSONObject obj = new JSONObject(json);
        } catch (JSONException e) {
            throw new DataIsErrException();
        }
        if (isSuccess(json)) {
            D data = null;
            try {
                // Any exception from extraction, not only JSONException, is reported as
                // DataIsErrException.
                data = extractData(json);
            } catch (Exception e) {
                throw new DataIsErrException();
            }
            // A null payload, such as a missing "bean" object in JsonObjectParser, ends in
            // ParseException.
            if (data != null) {
            } else {
                throw new ParseException();
            }
            // Any exception while building the bean, including a ClassCastException or
            // NullPointerException from a subclass, becomes ParseException.
            try {
                return parseData(data);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseException();
            }
        } else if (isParseFailure()) {
            throw new JsonCanNotParseException();
        } else {
            throw new DataNoUpdateException();
        }
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {

        return status;
    }

    public boolean isParseFailure() {
        return true;
    }

}

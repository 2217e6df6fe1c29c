package com.zenromex.login.network.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把对象的字段转换成JSON
 */
public class JsonUtils {

    /**
     * Serializes the object's fields with Gson, then parses that text into a JSONObject; a value
     * Gson writes as a non-object, such as a String, throws JSONException.
     */
    public static JSONObject toJson(Object object) throws JSONException {
        return new JSONObject(new Gson().toJson(object));
    }
}

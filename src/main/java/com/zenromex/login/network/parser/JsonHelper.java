/*
 * Wraps org.json's opt accessors for all parsers so missing or mistyped values don't throw:
 * strings fall back to "", ints to 0, and objects and arrays to null. Callers still have to handle
 * the null results.
 */
package com.zenromex.login.network.parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {
    protected boolean isNullObject(JSONObject object) {
        return object == null
                || JSONObject.NULL.equals(object);
    }


    protected JSONObject getJsonObjectAt(JSONArray array, int position) {
        return array.optJSONObject(position);
    }

    protected String getString(JSONObject object, String key) {
        // Because the fallback is "", callers can't tell a missing key from an empty value.
        return object.optString(key, "");
    }

    protected String optStringAt(JSONArray jsonArray, int position) {
        // Out-of-range positions also give "" instead of throwing.
        return jsonArray.optString(position, "");
    }

    protected int getInt(JSONObject object, String key) {
        // optInt also converts numeric strings, so "12" gives 12, and returns 0 when the key is
        // absent or not numeric.
        return object.optInt(key);
    }

    protected JSONArray getJsonArray(JSONObject object, String key) {
        return object.optJSONArray(key);
    }

    protected JSONObject getJsonObject(JSONObject object, String key) {
        return object.optJSONObject(key);
    }
    public boolean hasKey(JSONObject object, String key) {
        return object.has(key);
    }
}

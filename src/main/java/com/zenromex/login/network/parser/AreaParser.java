/*
 * Builds an AreaBean that maps each province to its city names and keeps the provinces in response
 * order, from a "bean" array of {province, city[]} entries. parseResponse is overridden to go
 * through parseArea, which repeats the base-class checks but calls parseAreaBean directly. Success
 * follows JsonStringParser, so any non-empty JSON object is accepted.
 */
package com.zenromex.login.network.parser;

import android.text.TextUtils;

import com.zenromex.login.network.bean.AreaBean;
import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.volley.exception.DataIsErrException;
import com.zenromex.login.network.volley.exception.DataIsNullException;
import com.zenromex.login.network.volley.exception.DataNoUpdateException;
import com.zenromex.login.network.volley.exception.JsonCanNotParseException;
import com.zenromex.login.network.volley.exception.ParseException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *省市地区解析器
 */
public class AreaParser extends JsonStringParser {
    /**
     * The checks run in the same order as AbstractResponseParser.parseResponse. Empty text gives
     * DataIsNullException and text that is not a JSON object gives DataIsErrException. Any failure
     * inside parseAreaBean gives ParseException.
     */
    public AreaBean parseArea(String object)throws DataIsErrException,
            DataIsNullException, DataNoUpdateException, JsonCanNotParseException, ParseException {
        if (TextUtils.isEmpty(object)) {
            throw new DataIsNullException();
        }
        try {
            JSONObject obj = new JSONObject(object);
        } catch (JSONException e) {
            throw new DataIsErrException();
        }
        if (isSuccess(object)) {
            String data = null;
            try {
                data = passThrough(object);
            } catch (Exception e) {
                throw new DataIsErrException();
            }
            if (data != null) {
            } else {
                throw new ParseException();
            }
            try {
                return parseAreaBean(data);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseException();
            }
        }else if (isParseFailure()) {
            throw new JsonCanNotParseException();
        } else {
            throw new DataNoUpdateException();
        }
    }
    @Override
    protected LetvBaseBean parseString(String s) throws JSONException {
        return parseAreaBean(s);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseAreaBean((String) object);
    }

    protected AreaBean parseAreaBean(String object) throws JSONException {
        AreaBean bean = new AreaBean();

        HashMap<String, String[]> mMapAreas = new HashMap<String, String[]>();
        JSONObject bodyObject = new JSONObject(object);
        // getJSONArray throws when "bean" is absent or is not an array, so a missing area list
        // surfaces as ParseException instead of a null array.
        JSONArray areaArray = bodyObject.getJSONArray("bean");

        if (areaArray != null) {
            String[] strProvenceArray = new String[areaArray.length()];
            String[] strCityArray = null;
            String strProvence = "";

            for (int i = 0; i < areaArray.length(); i++) {
                // An element that is not an object comes back as null, and the reads that follow
                // then throw, which parseArea reports as ParseException.
                JSONObject object_pro = getJsonObjectAt(areaArray, i);

                strProvence = getString(object_pro, "province");

                // A missing "city" array gives null here, and length() then throws, which also
                // ends in ParseException.
                JSONArray areas = getJsonArray(object_pro, "city");
                strCityArray = new String[areas.length()];

                for (int ii = 0; ii < areas.length(); ii++) {
                    strCityArray[ii] = optStringAt(areas, ii);
                }

                // When a province name repeats, the later city array replaces the earlier one in
                // the map, but the province array keeps both. For example, two "A" entries give a
                // map of size 1 and a province array of length 2.
                mMapAreas.put(strProvence, strCityArray);
                strProvenceArray[i] = strProvence;
            }

            bean.setmAreaMap(mMapAreas);
            bean.setProvince(strProvenceArray);
        }
        return bean;
    }
    @Override
    public LetvBaseBean parseResponse(String json) throws DataIsErrException, DataIsNullException, DataNoUpdateException, JsonCanNotParseException, ParseException {
        return parseArea(json);
    }
}

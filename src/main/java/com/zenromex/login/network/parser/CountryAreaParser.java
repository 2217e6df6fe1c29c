/*
 * Turns a list of countries grouped by continent into one flat list of CountryAreaBean entries.
 * extractBean is overridden so the payload is the whole response object instead of its "bean"
 * member, and parseCountryAreas then walks the "bean" array itself. Success still follows
 * JsonObjectParser's rule of status 1 with errorCode 0.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.CountryAreaBeanList;
import com.zenromex.login.network.bean.LetvBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryAreaParser extends JsonObjectParser {
    @Override
    protected JSONObject extractBean(String data) throws JSONException {
        return new JSONObject(data);
    }
    @Override
    protected LetvBaseBean parseObject(JSONObject object) throws JSONException {
        return parseCountryAreas(object);
    }

    @Override
    protected Object extractData(String json) throws JSONException {
        return this.extractBean(json);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseCountryAreas((JSONObject) object);
    }

    protected CountryAreaBeanList parseCountryAreas(JSONObject object) throws JSONException {
        CountryAreaBeanList countryAreaBeanList = new CountryAreaBeanList();
        ArrayList<CountryAreaBeanList.CountryAreaBean> countryAreaBeanAll=new ArrayList<>();
        // optJSONArray gives null when "bean" is missing, and length() then throws, which
        // parseResponse reports as ParseException.
        JSONArray beanJsonArray = getJsonArray(object, "bean");
        for (int i = 0; i < beanJsonArray.length(); i++) {
            JSONObject beanJsonObj = beanJsonArray.getJSONObject(i);

            // Each continent becomes its own entry, with only the continent name set, followed by
            // its countries. For example, {continent:"Asia", contries:[c1,c2]} yields three
            // entries: the Asia entry, then c1 and c2.
            CountryAreaBeanList.CountryAreaBean areaBean=new CountryAreaBeanList.CountryAreaBean();
            areaBean .setCountryBelongContinent(beanJsonObj.getString("continent"));
            countryAreaBeanAll.add(areaBean);

            // The strict getters here and below require "contries" and all four country fields;
            // one country missing a field fails the whole parse.
            JSONArray contriesArray = beanJsonObj.getJSONArray("contries");
            for (int j = 0; j < contriesArray.length(); j++) {
                JSONObject countriesObj = contriesArray.getJSONObject(j);
                CountryAreaBeanList.CountryAreaBean countryAreaBean=new CountryAreaBeanList.CountryAreaBean();
                countryAreaBean .setCountryShortName(countriesObj.getString("countryId"));
                countryAreaBean .setCountryAreaId(countriesObj.getString("code"));
                countryAreaBean .setCountryAreaName(countriesObj.getString("name"));
                countryAreaBean .setCountryAreaImage(countriesObj.getString("flag_url"));
                countryAreaBeanAll.add(countryAreaBean);
            }
        }
        countryAreaBeanList.setCountryAreaBeanList(countryAreaBeanAll);
        return countryAreaBeanList;
    }

}

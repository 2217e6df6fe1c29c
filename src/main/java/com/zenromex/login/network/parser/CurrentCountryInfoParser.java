/*
 * Copies five country fields (id, name, code, SSO URL and flag) from the response's "bean" object
 * into a CurrentCountryInfoBean. JsonObjectParser decides success from status and errorCode before
 * this runs.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.CurrentCountryInfoBean;
import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.util.Logger;

import org.json.JSONObject;

public class CurrentCountryInfoParser extends JsonObjectParser {
    @Override
    protected LetvBaseBean parseObject(JSONObject object) {
        return parseCurrentCountry(object);
    }

    @Override
    protected LetvBaseBean parseData(Object object) {
        return this.parseCurrentCountry((JSONObject) object);
    }

    protected CurrentCountryInfoBean parseCurrentCountry(JSONObject object) {
        Logger.log("YDD","CurrentCountryInfoBean data=="+object);
        CurrentCountryInfoBean bean = new CurrentCountryInfoBean();
        // getString never throws, so a bean object without these keys still yields a bean with
        // every field set to "".
        bean.setCountryID(getString(object, "country_id"));
        bean.setCountryName(getString(object, "country_name"));
        bean.setCountryCode(getString(object, "country_code"));
        bean.setCountrySsoUrl(getString(object, "sso_url"));
        bean.setCountryImage(getString(object, "country_flag"));
        return bean;
    }


}

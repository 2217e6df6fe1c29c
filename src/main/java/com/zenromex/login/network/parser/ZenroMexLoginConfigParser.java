/*
 * Reads optional login settings from the response's "bean" object into a ZenroMexLoginConfigBean:
 * a boolean flag and a hotline string. Keys that are absent leave the bean's defaults in place.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.ZenroMexLoginConfigBean;
import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenroMexLoginConfigParser extends JsonObjectParser {


    @Override
    protected LetvBaseBean parseObject(JSONObject object) throws JSONException {
        return parseLoginConfig(object);
    }

    @Override
    protected LetvBaseBean parseData(Object object) throws JSONException {
        return this.parseLoginConfig((JSONObject) object);
    }

    protected ZenroMexLoginConfigBean parseLoginConfig(JSONObject object) throws JSONException {
        ZenroMexLoginConfigBean bean = new ZenroMexLoginConfigBean();
        Logger.log("janedoe", "getConfig : " + object);
        // Through parseResponse a null payload never gets here, but a direct call with null
        // returns a bean with defaults.
        if (object == null) {
        } else {
            if (object.has("UseCoolpad")) {
                // getBoolean accepts a JSON boolean or the text "true" or "false"; any other value
                // throws, which parseResponse reports as ParseException.
                bean.setUserCoolpad(object.getBoolean("UseCoolpad"));
            }
            if(object.has("hotline"))
                bean.setHotline(object.getString("hotline"));
        }
        return bean;
    }
}

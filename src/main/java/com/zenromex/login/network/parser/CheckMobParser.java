/*
 * Reads the "result" string from the response's "bean" object into a ChechMobBean.
 * JsonObjectParser supplies the status and errorCode check and the extraction of the bean object.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.ChechMobBean;
import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONObject;

/**
 * 检查手机号是否注册
 */
public class CheckMobParser extends JsonObjectParser {
    private final String resultKey = "result";

    @Override
    public LetvBaseBean parseObject(JSONObject jsonObject) {
        return parseCheckMob(jsonObject);
    }

    @Override
    public LetvBaseBean parseData(Object object) {
        return parseCheckMob((JSONObject) object);
    }

    public ChechMobBean parseCheckMob(JSONObject object) {
        ChechMobBean bean = new ChechMobBean();
        // getString yields "" when "result" is missing, so an absent result is not an error.
        bean.setResult(getString(object, resultKey));
        return bean;
    }
}

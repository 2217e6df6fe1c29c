/*
 * Reads the integer "result" from the response's "bean" object into an UpdateUserInfoBean after
 * JsonObjectParser's status and errorCode check.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UpdateUserInfoBean;

import org.json.JSONObject;

/**
 * 更新个人信息解析器
 *
 */
public class UpdateUserInfoParser extends JsonObjectParser {

    @Override
    protected LetvBaseBean parseObject(JSONObject jsonObject) {
        return parseUpdateUserInfo(jsonObject);
    }

    @Override
    protected LetvBaseBean parseData(Object object) {
        return parseUpdateUserInfo((JSONObject) object);
    }

    protected UpdateUserInfoBean parseUpdateUserInfo(JSONObject object) {
        UpdateUserInfoBean bean = new UpdateUserInfoBean();
        // optInt yields 0 when "result" is missing or not numeric, which looks the same as a real
        // 0.
        bean.setResult(getInt(object, "result"));
        return bean;
    }

}

/*
 * Puts the "result" string from the response's "bean" object into the uid of a JudgeLoginBean.
 * Success follows JsonObjectParser's status and errorCode rule.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.JudgeLoginBean;
import com.zenromex.login.network.bean.LetvBaseBean;

import org.json.JSONObject;

/**
 * 判断登录状态解析器
 *
 */
public class JudgeLoginParser extends JsonObjectParser {
    @Override
    protected LetvBaseBean parseObject(JSONObject jsonObject) {
        return parseJudgeLogin(jsonObject);
    }

    @Override
    protected LetvBaseBean parseData(Object object) {
        return parseJudgeLogin((JSONObject) object);
    }

    protected JudgeLoginBean parseJudgeLogin(JSONObject object) {
        JudgeLoginBean bean = new JudgeLoginBean();
        // A missing "result" gives an empty uid instead of an error.
        bean.setUid(getString(object, "result"));
        return bean;
    }
}

/*
 * Copies three string fields from the response's "bean" object into a MessageChannelBean, each
 * falling back to "" when absent. The status and errorCode check comes from JsonObjectParser.
 */
package com.zenromex.login.network.parser;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.MessageChannelBean;

import org.json.JSONObject;

/**
 * 消息通道解析器
 *
 */
public class MessageChannelParser extends JsonObjectParser {
    @Override
    protected LetvBaseBean parseObject(JSONObject jsonObject) {
        return parseMessageChannel(jsonObject);
    }

    @Override
    protected LetvBaseBean parseData(Object object) {
        return parseMessageChannel((JSONObject) object);
    }

    protected MessageChannelBean parseMessageChannel(JSONObject object) {
        MessageChannelBean bean = new MessageChannelBean();
        // getString never throws, so a bean object with none of these keys still parses
        // successfully.
        bean.setReg(getString(object, "reg"));
        bean.setResetpwd(getString(object, "resetpwd"));
        bean.setCibn_s_num(getString(object, "cibn_s_num"));
        return bean;
    }
}

/*
 * Converts a JSON array of saved accounts, each with a token, user name, head URL and uid, into
 * the account list of a ZenroMexAccountBean. The caller passes the array text straight to
 * parseAccounts instead of going through parseResponse, and JSON syntax errors are caught here
 * instead of being thrown.
 */
package com.zenromex.login.network.parser;

import android.text.TextUtils;

import com.zenromex.login.network.bean.ZenroMexAccountBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * leEco帐号解析器
 */
public class ZenroMexAccountParser extends JsonObjectParser<ZenroMexAccountBean> {
    public ZenroMexAccountBean parseAccounts(String accountsStr) {
        ZenroMexAccountBean accountBean = new ZenroMexAccountBean();
        ArrayList<ZenroMexAccountBean.AccountBean> accountsList = new ArrayList<>();

        // Empty input returns a bean whose account list was never set.
        if (TextUtils.isEmpty(accountsStr)) {
            return accountBean;
        }

        try {
            JSONArray array = new JSONArray(accountsStr);
            for (int i = 0; i < array.length(); i++) {
                ZenroMexAccountBean.AccountBean account = new ZenroMexAccountBean.AccountBean();
                JSONObject item = getJsonObjectAt(array, i);
                account.setToken(getString(item, "token"));
                account.setUserName(getString(item, "userName"));
                account.setHeadUrl(getString(item, "headUrl"));
                account.setUid(getString(item, "uid"));
                // Every loaded account starts unselected.
                account.setSelected(false);
                accountsList.add(account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        accountBean.setAccountBeanList(accountsList);
        return accountBean;
    }
}

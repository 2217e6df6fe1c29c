/*
 * Maps user profile fields from the response's "bean" object into a PersonalInfoBean. Missing
 * strings become "" and missing numbers become 0. The comma-separated "picture" value is split
 * into as many as four image URLs.
 */
package com.zenromex.login.network.parser;

import android.text.TextUtils;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.PersonalInfoBean;

import org.json.JSONObject;

public class PersonalInfoParser extends JsonObjectParser {
    @Override
    protected LetvBaseBean parseObject(JSONObject jsonObject) {
        return parsePersonalInfo(jsonObject);
    }

    @Override
    protected LetvBaseBean parseData(Object object) {
        return parsePersonalInfo((JSONObject) object);
    }

    protected PersonalInfoBean parsePersonalInfo(JSONObject object) {
        PersonalInfoBean bean = new PersonalInfoBean();
        bean.setUid(getString(object, "uid"));
        bean.setUsername(getString(object, "username"));
        bean.setStatus(getInt(object, "status"));
        bean.setGender(getInt(object, "gender"));
        // optInt gives 0 when the value is absent or not numeric.
        bean.setQq(getInt(object, "qq"));
        bean.setBirthday(getString(object, "birthday"));
        bean.setNickname(getString(object, "nickname"));
        bean.setEmail(getString(object, "email"));
        bean.setMobile(getString(object, "mobile"));
        bean.setProvince(getString(object, "province"));
        bean.setCity(getString(object, "city"));
        String picture = getString(object, "picture");
        if (!TextUtils.isEmpty(picture)) {
            // For example, "a,b,c,d" sets picture a, 200x200 b, 70x70 c and 50x50 d, while "a,b"
            // sets only picture a. A value made only of commas splits into an empty array, which
            // the length check skips.
            String[] pictures = picture.split(",");
            if (pictures.length > 0) {
                bean.setPicture(pictures[0]);
                if (pictures.length == 4) {
                    bean.setPicture200x200(pictures[1]);
                    bean.setPicture70x70(pictures[2]);
                    bean.setPicture50x50(pictures[3]);
                }
            }
        }

        return bean;
    }

}

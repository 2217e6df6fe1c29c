/*
 * Builds a GET URL from ordered name-value pairs plus a sign parameter. sign is Md5Utils.md5Utf8
 * of the unencoded "name=value&..." string, while the URL carries the encoded pairs. Both strings
 * are built in one loop so they keep the same order, with null values written as empty in each.
 */
package com.zenromex.login.network.volley.cache;

import com.zenromex.login.network.util.Md5Utils;

import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 构建带签名的GET地址: baseUrl + 按顺序拼接的参数 + sign(参数串的md5)
 */
public class UrlUtils {

    public static String buildSignedUrl(List<BasicNameValuePair> params, String baseUrl) {
        StringBuilder query = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        for (BasicNameValuePair pair : params) {
            String value = pair.getValue() == null ? "" : pair.getValue();
            if (query.length() > 0) {
                query.append('&');
                plain.append('&');
            }
            query.append(encode(pair.getName())).append('=').append(encode(value));
            plain.append(pair.getName()).append('=').append(value);
        }
        // With no pairs, the query is only sign, computed over the empty string.
        query.append(query.length() > 0 ? "&" : "").append("sign=").append(Md5Utils.md5Utf8(plain.toString()));
        String separator = baseUrl.endsWith("?") || baseUrl.endsWith("&") ? "" : (baseUrl.contains("?") ? "&" : "?");
        return baseUrl + separator + query;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw text is used as it is.
            return s;
        }
    }
}

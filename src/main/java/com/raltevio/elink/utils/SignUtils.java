/*
 * Builds a lowercase hex MD5 signature for a request. The time, access key and non-empty
 * parameters become URL-encoded key=value strings, which a TreeSet sorts. joinParams links them
 * with '&', the secret key is appended, and toHex renders the digest.
 */
package com.raltevio.elink.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SignUtils {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	/**
	 * Puts '&' only between items, so an empty set gives an empty string and a single item comes
	 * back alone.
	 */
	private static String joinParams(Iterable<String> iterable) {
		StringBuilder localStringBuilder = new StringBuilder();
		boolean mFirst = true;
		for (String localObject : iterable) {
			boolean bool = mFirst;
			if (bool) {
				mFirst = false;
			} else {
				localStringBuilder.append("&");
			}
			localStringBuilder.append((String)localObject);
		}
		return localStringBuilder.toString();
	}
	// Sorted, URL-encoded key=value pairs joined by '&', followed by sk, hashed with MD5
	public static String sign(String ak, String sk,
			Map<String, String> params, long time){
		if ((isBlank(ak)) || (isBlank(sk))) {
            throw new IllegalArgumentException("You MUST set access key and secret key for the request!");
        }
		// Sorting is by the whole 'key=value' string, and an identical pair added twice is kept
		// once. For time 5, ak k and params {b=2, a=x y} the text is _ak=k&_time=5&a=x+y&b=2,
		// because '_' sorts before lowercase letters.
		SortedSet localTreeSet = new TreeSet<String>();
		String signValue = "";
		try {
			localTreeSet.add("_time=" + URLEncoder.encode(String.valueOf(time), "UTF-8"));
			localTreeSet.add("_ak=" + URLEncoder.encode(ak, "UTF-8"));
			if ((params != null) && (params.size() > 0)) {
				for (String key: params.keySet()) {
					String value = params.get(key);
					if (TextUtils.isEmpty(value)) continue;
					localTreeSet.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
				}
			}
			String query = joinParams(localTreeSet);
			// The secret key is appended with no '&' before it.
			query += sk;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(query.getBytes("UTF-8"));
			byte[] md5 = digest.digest();
			signValue = toHex(md5);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		// If UTF-8 or MD5 is unavailable, the exception is only printed and the initial empty
		// value is returned.
		return signValue;
	}
	/**
	 * Masking and the unsigned shift keep each nibble in 0..15, so byte -1 becomes "ff" and the 16
	 * MD5 bytes give 32 characters.
	 */
	private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return ret.toString();
    }
	private static boolean isBlank(CharSequence data) {
        return data == null || data.toString().trim().length() == 0;
    }
}

/*
 * Escapes text through chained calls to replaceString: both encodeString overloads turn the five
 * XML special characters into entities and spaces into "%20", and the two-argument overload can
 * also encode "+". encodeSpecialChar encodes "+" only after the last "/".
 */
package com.pritelor.common.utils;

public class XmlStringencoding {

	/**
	 * encodeURL(encode [&<>"'  ] except [?/:,%,_,=]
	 * 
	 * @param src
	 * @param enablePlus also encode "+" as "%2B"
	 * @return
	 */
	public static String encodeString(String src, boolean enablePlus) {
		if (src == null)
			return "";
		// "&" must be replaced first; otherwise the "&" in later entities would become "&amp;lt;"
		// and similar.
		String encodeStr = XmlStringencoding.replaceString(src, "&", "&amp;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, "<", "&lt;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, ">", "&gt;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, "'", "&apos;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, "\"", "&quot;");
		// "%20" goes in after the entities; none of the earlier replacements produces a space.
		encodeStr = XmlStringencoding.replaceString(encodeStr, " ", "%20");
		if (enablePlus) {
			encodeStr = XmlStringencoding.replaceString(encodeStr, "+", "%2B");
		}
		return encodeStr;
	}
	
	/**
	 * Gives the same result as encodeString(src, false).
	 */
	public static String encodeString(String src) {
		if (src == null)
			return "";
		String encodeStr = XmlStringencoding.replaceString(src, "&", "&amp;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, "<", "&lt;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, ">", "&gt;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, "'", "&apos;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, "\"", "&quot;");
		encodeStr = XmlStringencoding.replaceString(encodeStr, " ", "%20");
		return encodeStr;
	}

	/**
	 * Replaces non-overlapping matches from left to right, and replaced text is never searched
	 * again, so "&" to "&amp;" does not repeat; for example "a+b+c" with "+" to "%2B" gives
	 * "a%2Bb%2Bc", and null src gives null.
	 */
	public static String replaceString(String src, String OldString,
			String NewString) {
		if (src == null) {
			return null;
		}
		int index = src.indexOf(OldString);
		int offset = 0;
		String ret = "";
		if (index >= 0) {
			while (index >= 0) {
				String oldStr = src.substring(0, index);
				oldStr += NewString;
				ret += oldStr;
				offset = index + OldString.length();
				src = src.substring(offset);
				index = src.indexOf(OldString);
			}
			ret += src;
		} else {
			ret = src;
		}
		return ret;
	}

	/**
	 * Only the part after the last "/" is changed; for example "/x+y/a+b.mp3" gives
	 * "/x+y/a%2Bb.mp3", and text without "/" is returned unchanged.
	 */
	public static String encodeSpecialChar(String str) {
		int index = str.lastIndexOf("/");
		if (index != -1) {
			String tmp = str.substring(index + 1, str.length());
			tmp = replaceString(tmp, "+", "%2B");
			str = str.substring(0, index) + "/" + tmp;
		}
		return str;
	}
}

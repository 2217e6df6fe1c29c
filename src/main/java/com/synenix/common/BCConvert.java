/*
 * Converts strings between half-width ASCII and Unicode full-width forms by shifting code points
 * by a fixed 65248. The ASCII space and the ideographic space (12288) are mapped to each other,
 * and null input is returned as null.
 */
package com.synenix.common;

/**
 * 实现基本的半角字符和全角字符处理显示
 */
public class BCConvert {

	/**
	 * bj2qj半角转全角
	 */
	public static String bj2qj(String src) {
		if (src == null) {
			return src;
		}
		StringBuilder buf = new StringBuilder(src.length());
		char[] ca = src.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			if (ca[i] == ' ') {
				buf.append((char) 12288);
				continue;
			}
			// Printable ASCII 33 to 126 shifts into U+FF01 to U+FF5E; for example, 'A' (65)
			// becomes 65313.
			if ((ca[i] >= 33) && (ca[i] <= 126)) {
				buf.append((char) (ca[i] + 65248));

			} else {
				buf.append(ca[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * qj2bj全角转半角
	 */
	public static String qj2bj(String src) {
		if (src == null) {
			return src;
		}
		StringBuilder buf = new StringBuilder(src.length());
		char[] ca = src.toCharArray();
		for (int i = 0; i < src.length(); i++) {
			// Reverses bj2qj: 65281 to 65374 shift back to 33 to 126, and every other character,
			// such as CJK text, passes through.
			if ((ca[i] >= 65281) && (ca[i] <= 65374)) {
				buf.append((char) (ca[i] - 65248));
			} else if (ca[i] == 12288) {
				buf.append((char) ' ');
			} else {
				buf.append(ca[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * 把输入字符串中的英文字母、数字和全角空格全部转为半角
	 */
	public static String convertLettersQj2Bj(String src) {
		if (src == null) {
			return src;
		}
		StringBuilder buf = new StringBuilder(src.length());
		char[] ca = src.toCharArray();
		for (int i = 0; i < src.length(); i++) {
			// Unlike qj2bj, only full-width letters and digits are narrowed; full-width
			// punctuation stays as it is.
			if (ca[i] >= 'Ａ' && ca[i] <= 'Ｚ' || ca[i] >= 'ａ' && ca[i] <= 'ｚ'
					|| ca[i] >= '０' && ca[i] <= '９') {
				buf.append((char) (ca[i] - 65248));

			} else if (ca[i] == '　') {
				buf.append(' ');
			} else {
				buf.append(ca[i]);
			}
		}
		return buf.toString();
	}
}

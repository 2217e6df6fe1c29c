package com.letv.tracker.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes device identifiers before they leave the device: bytes are XOR-ed with a key and the
 * result is written as Base64 text without line breaks.
 */
public class ByteEncoder {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * XORs each byte of buf with the key, repeating the key. An empty key leaves buf as it is.
	 */
	public static byte[] encode(byte[] buf, byte[] key) {
		byte[] out = new byte[buf.length];
		for (int i = 0; i < buf.length; i++) {
			out[i] = key.length == 0 ? buf[i] : (byte) (buf[i] ^ key[i % key.length]);
		}
		return out;
	}

	public static String encodeToString(byte[] buf) {
		return Base64.encodeToString(buf, Base64.NO_WRAP);
	}

	/**
	 * The text as Base64 of its UTF-8 bytes; null and "" give "".
	 */
	public static String encode(String text) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		return encodeToString(text.getBytes(UTF8));
	}
}

package com.synenix.utils.order;

import com.synenix.common.LeleLog;
import com.synenix.common.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Wraps a native pinyin library that is loaded at class initialization, with load failures caught.
 * Every call is refused when the library did not load.
 */
public class PinyinConverterEnhancer {

	  
		// 加载库文件
	private static boolean loaded= Utils.LoadJniLibraryCatchException("chinesePinYinMatch");
	private static boolean initialized = loaded;
	private static final Charset GBK = Charset.forName("GBK");
	
	private static native float matchPinYin(byte[] gbkText, int gbkLen, 
			byte[] query, int qLen);

	private static native String getPinyin(byte[] gbkText, int len);
	
	/**
	 * 计算两个文本的相似度
	 */
	public static float matchPinyin(String text, String query) {
		// When not initialized it returns 1.0f, the same value a full match could return, so
		// callers cannot tell the two apart.
		if(!initialized) {
			LeleLog.e("PinyinConverterEnhancer", "matchPinYin not init");
			return 1.0f;
		}
		
		byte[] src;
		byte[] q;
		// Text and query are encoded as GBK; a null text or query throws NullPointerException.
		src = text.getBytes(GBK);
		q = query.getBytes(GBK);
		return matchPinYin(src, src.length, q, q.length);
	}
	
	/**
	 * 转拼音 
	 */
	public static String toPinyin(String text) {
		
		// Callers get the literal "error" both here and when GBK encoding is unavailable.
		if(!initialized) {
			LeleLog.e("PinyinConverterEnhancer", "getPinyin not init");
			return "error";
		}
		
		byte[] gbkBuffer = null;
		try {
			gbkBuffer = text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "error";
		}

		return getPinyin(gbkBuffer, gbkBuffer.length);
	}

}

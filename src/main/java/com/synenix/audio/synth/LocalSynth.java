/*
 * Offline text-to-speech over a native "tts" library. The static init loads engine resources once
 * and records success in mJniInit, and release tears the engine down; each instance then
 * synthesises with its own TtsParam. synthText cuts the text to a leading segment with textCut,
 * wraps the speaker and that segment in a JSON object, encodes it as GBK and passes the bytes to
 * the native synthesiser. The returned audio goes to onSuccessResponse.
 */
package com.synenix.audio.synth;

import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.ErrorCallback;
import com.synenix.sdk.proguard.TtsCallback;
import com.synenix.sdk.proguard.TtsSynthesizer;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalSynth extends TtsSynthesizer {
	private static final String SPEAKER_JSON_TAG = "speaker";
	/**
	 * Upper bound on the characters textCut scans; the loop runs while count is at most this
	 * value, so up to 41 characters are examined.
	 */
	private static final int MAX_WORD_COUNT = 40;
	private static final String TEXT_JSON_TAG = "text";
	private static final String TAG = "LocalSynth";
	private static final boolean mJniLoadSuccess = Utils.LoadJniLibraryCatchException("tts");
	private static final int JNI_FAILED = 1;
	private static final int JNI_OK = 0;
	/**
	 * Shared by all instances; it is set only after initJni succeeds and cleared by release, and
	 * synthText refuses to run while it is false.
	 */
	private static boolean mJniInit = false;

	public LocalSynth(TtsParam ttsParam) {
		this.mTtsParam = ttsParam;
	}

	private static native int initJni(List<byte[]> ttsResource);

	/**
	 * A return value of 1 from initJni, the value named JNI_FAILED, counts as failure. The
	 * callback is invoked on every path, with ErrorCode.NONE on success.
	 */
	public static void init(List<byte[]> ttsResource, TtsParam ttsParam, ErrorCallback callback) {

		if (!mJniLoadSuccess) {
			callback.onError(ErrorCode.JNILIB_LOAD_FAILED);
			LeleLog.e(TAG,"tts ----> jniLoad is false");
			return;
		}
		if (initJni(ttsResource) == 1) {
			callback.onError(ErrorCode.LOCAL_ENGINE_INIT_FAILED);
			LeleLog.e(TAG,"tts ----> initJni  is failed");
			return;
		}

		mJniInit = true;
		callback.onError(ErrorCode.NONE);
	}

	public static synchronized void release() {
		if (mJniInit) {
			releaseJni();
			mJniInit = false;
		}
	}

	private static native void releaseJni();

	private static native byte[] synthText(byte[] text, int length);

	/**
	 * Returns the leading part of inputString up to and including the last break mark found within
	 * the first 41 characters. It works on GBK bytes: a negative byte starts a two-byte character,
	 * so i advances by two while count advances by one. If no break mark is seen, the cut falls
	 * where scanning stopped. Example: in a 100-character single-byte string with a break mark at
	 * character 12 and none later within the scan, the result is those first 12 characters. If GBK
	 * encoding fails, the result is "".
	 */
	public static String textCut(String inputString) {

		byte[] dataArray = null;

		try {
			dataArray = inputString.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (dataArray == null) {
			return "";
		}
		int resultCount = 0;
		int headHttpTagStart = 0;
		int headHttpTagEnd = 0;
		int i = 0;
		for (int count = 0; (i < dataArray.length) && (count <= MAX_WORD_COUNT); i++, count++) {
			if (dataArray[i] < 0) {
				// double-byte GBK character: cut after full-width punctuation
				if (dataArray[i] == (byte) 0xA3 || dataArray[i] == (byte) 0xA1) {
					if ((dataArray[i + 1] == (byte) 0xAC) || (dataArray[i + 1] == (byte) 0xA3)
							|| (dataArray[i + 1] == (byte) 0xBA) || (dataArray[i + 1] == (byte) 0xA8)
							|| (dataArray[i + 1] == (byte) 0xA9) || (dataArray[i + 1] == (byte) 0xBB)
							|| (dataArray[i + 1] == (byte) 0xB0) || (dataArray[i + 1] == (byte) 0xB1)
							|| (dataArray[i + 1] == (byte) 0xBF) || (dataArray[i + 1] == (byte) 0xA1)) {
						resultCount = i + 2;
					}
				}
				// Skips the second byte of the two-byte character and drops any "http" tracking,
				// so a two-byte character ends a URL run.
				i++;
				headHttpTagEnd = 0;
				headHttpTagStart = 0;
			} else {
				// track an "http" prefix so that dots and colons inside a URL do not end the segment
				if (dataArray[i] == (byte) 0x68) {
					headHttpTagStart = 1;
				} else if ((headHttpTagStart == 1 || headHttpTagStart == 2) && dataArray[i] == (byte) 0x74) {
					headHttpTagStart++;
				} else if (headHttpTagStart == 3 && dataArray[i] == (byte) 0x70) {
					headHttpTagEnd = 1;
				} else if (headHttpTagEnd == 1 && dataArray[i] == (byte) 0x20) {
					headHttpTagStart = 0;
					headHttpTagEnd = 0;
				} else {
					headHttpTagStart = 0;
				}

				// A dot directly after a digit, as in a decimal number, or a dot inside a URL run
				// does not cut the text.
				if ((dataArray[i] == 0x2E) && (i > 0)) {
					if (((dataArray[i - 1] <= 0x39) && (dataArray[i - 1] >= 0x30)) || headHttpTagEnd != 0) {
						continue;
					}
					resultCount = i + 1;
				} else if (((dataArray[i] == 0x3F) || (dataArray[i] == 0x3A)) && (headHttpTagEnd == 0)) {
					resultCount = i + 1;
				} else if ((dataArray[i] == 0x28) || (dataArray[i] == 0x29)) {
					resultCount = i + 1;
				} else if ((dataArray[i] == 0x2C) || (dataArray[i] == 0x3B)) {
					resultCount = i + 1;
				} else if (dataArray[i] == 0x21) {
					resultCount = i + 1;
				}
			}
		}

		if (resultCount == 0) {
			resultCount = i;
		}

		// When the whole input was scanned, it is returned intact even if break marks were found.
		if (i == dataArray.length) {
			resultCount = i;
		}

		String resultString = "";
		try {
			resultString = new String(dataArray, 0, resultCount, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return resultString;
	}

	@Override
	public void cancel() {
	}

	@Override
	public void synthText(String textString, TtsCallback process) {
		mTtsProcess = process;
		if (!mJniInit) {
			returnError(ErrorCode.LOCAL_ENGINE_UNINITIALIZED);
			return;
		}
		String bookName = textCut(textString);

		try {
			JSONObject json = new JSONObject();

			try {
				json.put(SPEAKER_JSON_TAG, mTtsParam.getSpeaker());
				json.put(TEXT_JSON_TAG, bookName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json.toString();
			byte[] jsonArray = json.toString().getBytes("GBK");
			byte[] result = synthText(jsonArray, jsonArray.length);
			LeleLog.printNecessityLog(TAG, "synthText over size" + result.length);
			onSuccessResponse(0, bookName.length(), result, 0);
		} catch (UnsupportedEncodingException e) {

		}

	}

}

package com.synenix.audio.recog;

import com.synenix.common.Utils;

/**
 * Result of one wakeup-word spotting call; the native "hey" engine fills status and result (GBK).
 */
public class HeyResult {
	private byte[] result;
	private int status;

	public int getStatus() {
		return this.status;
	}

	public String getUtf8Result() {
		return Utils.getUtf8StringFromGbkArray(this.result);
	}
}

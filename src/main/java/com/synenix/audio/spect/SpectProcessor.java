/*
 * Wraps the native "spect" library, which fills a SpectResult with features for one chunk of
 * audio; packType says whether the chunk is first, intermediate or last.
 */
package com.synenix.audio.spect;

import com.synenix.common.Utils;

public class SpectProcessor {

	private static final int FIRST_PACK = 0;

	private static boolean jniLoadSuccess 			= Utils.LoadJniLibraryCatchException("spect");
	private static final int INTERMEIDATE_PACK 		= 1;
	private static final int JNI_FAILED 				= 1;
	private static final int JNI_OK 					= 0;
	private static final int LAST_PACK 				= 2;

	private static native int recogJni(byte[] audio, int packType, SpectResult specResult);

	public int process(byte[] audio, int packType, SpectResult specResult) {
		if (!jniLoadSuccess) {
			// Returns -1 when the library did not load; otherwise it passes on the native return
			// code.
			return -1;
		}
		return recogJni(audio, packType, specResult);
	}

}

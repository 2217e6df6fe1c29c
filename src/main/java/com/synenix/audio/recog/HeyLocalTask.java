/*
 * Runs wakeup-word spotting on streamed audio through the native "hey" library, which the static
 * block loads once. init must succeed before start, or start reports LOCAL_ENGINE_UNINITIALIZED.
 * Each recogWav call turns the packet into spectral features, or uses the caller's, and hands them
 * to recogJni with the packet phase and the shared HeyParam. It then reads the status back from a
 * HeyResult. A spotted word that matches a configured wakeup word reaches the listener as a
 * finished result, and any spot or the last packet sets isTermination and resets the phase to
 * FIRST_PACK.
 */
package com.synenix.audio.recog;

import com.synenix.audio.spect.SpectProcessor;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.ErrorCallback;
import com.synenix.sdk.helper.HeyInitHelper;
import com.synenix.sdk.proguard.RecogTask;
import com.synenix.sdk.speech.BundleParam;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.sdk.speech.WakeupWord;

import java.util.ArrayList;
import java.util.List;

public class HeyLocalTask extends RecogTask {
	private static final String TAG = "HeyLocalTask";
	private static final int JNI_OK = 0;
	private static final int JNI_FAILED = 1;
	private static final int JNI_KEYWORD_UNSPOTTED = 0;
	private static final int JNI_FUNCTIONAL_WORD_SPOTTED = 1;
	private static final int JNI_WAKEUP_WORD_SPOTTED = 2;
	private static final int JNI_UFO_SPOTTED = 3;
	/**
	 * Packet phase given to recogJni and the spectrum processor: FIRST_PACK until one packet has
	 * passed with nothing spotted, then INTERMEIDATE_PACK, and LAST_PACK for the final packet.
	 */
	private static final int FIRST_PACK = 0;
	private static final int INTERMEIDATE_PACK = 1;
	private static final int LAST_PACK = 2;
	private static boolean jniLoadSuccess = false;
	private static boolean jniInit = false;

	private static HeyLocalTask mInstance = null;
	/**
	 * Static, so every instance and call shares one processor and one parameter set; a call to
	 * updateHeyParam changes the values used by all later recogJni calls.
	 */
	private static SpectProcessor mSpectProcessor = new SpectProcessor();
	private static HeyParam mHeyParam = new HeyParam();
	private int packtype = FIRST_PACK;

	static {
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("hey");
	}

	private HeyLocalTask() {
	}

	public static HeyLocalTask getInstance() {
		if (mInstance == null) {
			mInstance = new HeyLocalTask();
		}
		return mInstance;
	}

	private static native int initJni(List<byte[]> configData, HeyInitHelper helper);

	/**
	 * Every outcome goes through errorReturnCallBack.onError, and success reports ErrorCode.NONE;
	 * jniInit is set only when the library loaded and initJni did not return JNI_FAILED.
	 */
	public static synchronized void init(List<byte[]> configData, HeyInitHelper helper, ErrorCallback errorReturnCallBack) {
		if (jniLoadSuccess == false) {
			errorReturnCallBack.onError(ErrorCode.JNILIB_LOAD_FAILED);
			LeleLog.e(TAG, "----> jniLoadSuccess  is false");
			return;
		}

		int ret = initJni(configData, helper);
		if (ret == JNI_FAILED) {
			errorReturnCallBack.onError(ErrorCode.LOCAL_ENGINE_INIT_FAILED);
			LeleLog.e(TAG, "----> initJni  is failed");
			return;
		}
		jniInit = true;
		errorReturnCallBack.onError(ErrorCode.NONE);
	}

	private static native int recogJni(float[] pFeature, int featureNumber, int frameNumber, int packtype, HeyParam heyParam, HeyResult heyResult);

	private static native int releaseJni();

	/**
	 * The native side is released only after a successful init, but the flag is cleared either
	 * way, so start fails until init runs again.
	 */
	public synchronized static void release() {
		if (jniInit) {
			releaseJni();
		}
		jniInit = false;
	}

	private void reset() {
		resetEngine();
	}

	private void resetEngine() {
		packtype = FIRST_PACK;
	}

	public static void updateHeyParam(String param) {
		mHeyParam.updateByString(param);
	}

	@Override
	public boolean isFirstPackage() {
		return (packtype == FIRST_PACK);
	}

	@Override
	public boolean isPackageInvalid() {
		return isTermination();
	}

	@Override
	public boolean isTermination() {
		return isTermination;
	}

	@Override
	public int start(BundleParam params, RecogListener listener) {
		super.start(params, listener);
		if (!jniInit) {
			returnError(ErrorCode.LOCAL_ENGINE_UNINITIALIZED);
			return -1;
		}
		return 0;
	}

	@Override
	public void cancel() {
		reset();
	}

	@Override
	public void recogWav(byte[] wav, int wavStart, int wavLen, SpectResult spectResult, boolean isLastPackage, long timestampInMs) {
		HeyResult heyResult = new HeyResult();
		if (isLastPackage) {
			packtype = LAST_PACK;
		}
		if (isFirstPackage()) {
			resetEngine();
		}

		long t1 = System.currentTimeMillis();
		// Without caller-supplied spectra the raw packet is processed here with the current phase,
		// and the result replaces the spectResult argument.
		if(!mRecogParam.isRecogWithSpect()) {
			SpectResult spect = new SpectResult();
			mSpectProcessor.process(wav, packtype, spect);
			spectResult = spect;
		}
		int res = recogJni(spectResult.getFeature(), spectResult.getFeatureNumbers(), spectResult.getFrameNumbers(), packtype, mHeyParam, heyResult);
		// The byte length divided by 32 is logged as milliseconds, so a 3200-byte packet appears
		// as 100ms.
		if(wav != null)
		LeleLog.printNecessityLog(TAG, "heyprocess audio " + wav.length / 32 + "ms after time " + (System.currentTimeMillis() - t1) + " ms+ with param(" + mHeyParam.toString() + ")");
		else
			LeleLog.printNecessityLog(TAG, "heyprocess audio 0ms after time " + (System.currentTimeMillis() - t1) + " ms with param(" + mHeyParam.toString() + ")");

		if (JNI_FAILED == res) {
			LeleLog.e(TAG, "wakeup recogJni JNI_FAILED");
			// A failed non-final packet drops back to FIRST_PACK and returns without terminating,
			// so the next packet starts over as a first packet; a failed last packet falls through
			// to the status checks.
			if (!isLastPackage) {
				resetEngine();
				return;
			}
		}

		LeleLog.d(TAG, "wakeup status=" + heyResult.getStatus());
		if (JNI_WAKEUP_WORD_SPOTTED == heyResult.getStatus()) {
			LeleLog.d(TAG, "wakeup word spotted" + heyResult.getUtf8Result());
			UnderstanderResult result = new UnderstanderResult();
			result.setFinished(true);
			result.setText(heyResult.getUtf8Result());
			result.setTimestamp(timestampInMs);
			ArrayList<WakeupWord> wakeupWordArrayList = mRecogParam.getWakeupWords();
			// The result is sent once for each configured wakeup word whose text equals the
			// spotted text exactly, so a spot that matches no entry terminates the session
			// silently.
			for (int index=0; index < wakeupWordArrayList.size(); index++)
			{
				if ( wakeupWordArrayList.get(index).getWord().equals(heyResult.getUtf8Result()))
				{
					LeleLog.d(TAG,"LeVoice_url_4: recogWav: ");
					mRecogListener.onResult(result);
				}
			}
			isTermination = true;
			reset();
		} else if (JNI_FUNCTIONAL_WORD_SPOTTED == heyResult.getStatus()) {
			LeleLog.d(TAG, "function word spotted" + heyResult.getUtf8Result());
			reset();
			isTermination = true;
		} else if (isLastPackage) {
			LeleLog.d(TAG, "wakeup not spotted but lastpackage");
			reset();
			isTermination = true;
		} else if (packtype == FIRST_PACK) {
			packtype = INTERMEIDATE_PACK;
		} else if (packtype == LAST_PACK) {
			isTermination = true;
		}

	}
}

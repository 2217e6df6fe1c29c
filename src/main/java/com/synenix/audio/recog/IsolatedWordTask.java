/*
 * Recognizes words from a dictionary in streamed raw audio through the native "isolated" library,
 * which the static block loads once. init hands the dictionary data to the engine and must succeed
 * before start. Each recogWav call copies the packet and passes it to recogJni with the packet
 * phase and the current RecogParam, and the engine fills a candidate list. The session ends on an
 * engine failure, on any non-empty candidate list, or on a last packet with no candidates. In each
 * of those cases isTermination is set and the phase returns to FIRST_PACK.
 */
package com.synenix.audio.recog;

import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.ErrorCallback;
import com.synenix.sdk.helper.IsolatedInitHelper;
import com.synenix.sdk.proguard.RecogTask;
import com.synenix.sdk.speech.BundleParam;
import com.synenix.sdk.speech.UnderstanderResult;

import java.util.ArrayList;
import java.util.List;

public class IsolatedWordTask extends RecogTask {
	private static final String TAG = "HeyLocalTask";
	private static boolean mJniLoadSuccess = false;
	private static boolean mJniInit = false;
	private static final int JNI_OK = 0;
	private static final int JNI_FAILED = 1;
	private static final int JNI_DIC_SET_FAILED = 2;
	private static final int FIRST_PACK = 0;
	private static final int INTERMEIDATE_PACK = 1;
	private static final int LAST_PACK = 2;

	private static IsolatedWordTask mInstance = null;
	private int mPacktype = FIRST_PACK;

	static {
		mJniLoadSuccess = Utils.LoadJniLibraryCatchException("isolated");
	}

	private IsolatedWordTask() {
	}

	public static IsolatedWordTask getInstance() {
		if (mInstance == null) {
			mInstance = new IsolatedWordTask();
		}
		return mInstance;
	}

	private static native int initJni(List<byte[]> dicInfoList, IsolatedInitHelper helper);

	public static synchronized void init(List<byte[]> dicInfoList, IsolatedInitHelper helper, ErrorCallback errorReturnCallBack) {
		if (mJniLoadSuccess == false) {
			errorReturnCallBack.onError(ErrorCode.JNILIB_LOAD_FAILED);
			LeleLog.e(TAG, "jniLoadSuccess  is false");
			return;
		}

		// JNI_DIC_SET_FAILED is checked before JNI_FAILED so a dictionary problem gets its own
		// error code; any other return value counts as success.
		int ret = initJni(dicInfoList, helper);

		if (ret == JNI_DIC_SET_FAILED) {
			errorReturnCallBack.onError(ErrorCode.LOCAL_ENGINE_DIC_SET_ERROR);
			LeleLog.e(TAG, "dic set error");
			return;
		}

		if (ret == JNI_FAILED) {
			errorReturnCallBack.onError(ErrorCode.LOCAL_ENGINE_FAILED);
			LeleLog.e(TAG, "jni recog failed");
			return;
		}

		mJniInit = true;
		errorReturnCallBack.onError(ErrorCode.NONE);
	}

	private static native int recogJni(byte[] pWav, int wavPackType, RecogParam recogParam, ArrayList<Object> uft8ResultList);

	private static native int releaseJni();

	public synchronized static void release() {
		if (mJniInit) {
			releaseJni();
		}
		mJniInit = false;
	}

	private void reset() {
		resetEngine();
	}

	private void resetEngine() {
		mPacktype = FIRST_PACK;
	}

	@Override
	public boolean isFirstPackage() {
		return (mPacktype == FIRST_PACK);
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
		if (!mJniInit) {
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
		if (isLastPackage) {
			mPacktype = LAST_PACK;
		}

		if (isFirstPackage()) {
			resetEngine();
		}

		ArrayList<Object> resultlist = new ArrayList<Object>();
		int res = 0;
		// The slice is copied so the engine gets exactly wavLen bytes starting at index 0. An
		// invalid slice still calls the engine with null, so a final packet without audio can
		// close the utterance.
		if (isValidByteArray(wav, wavStart, wavLen)) {
			final byte[] audio = new byte[wavLen];
			System.arraycopy(wav, wavStart, audio, 0, wavLen);
			long t1 = System.currentTimeMillis();
			res = recogJni(audio, mPacktype, mRecogParam, resultlist);
			LeleLog.printNecessityLog(TAG, "isolated wavlen:" + audio.length + " wavtime:" + audio.length / 32 + "ms enginetime:"
					+ (System.currentTimeMillis() - t1));
		} else {
			res = recogJni(null, mPacktype, mRecogParam, resultlist);
		}

		if (JNI_FAILED == res) {
			LeleLog.e(TAG, "isolated recogJni JNI_FAILED");
			// An engine failure reports LOCAL_ENGINE_FAILED and then ends the session through the
			// shared termination steps below.
			mRecogListener.onError(ErrorCode.LOCAL_ENGINE_FAILED);
		} else {

			// All candidates are delivered together as one finished result, which ends the
			// session.
			if (resultlist.size() > 0) {
				UnderstanderResult result = new UnderstanderResult();
				result.setFinished(true);
				result.setCandidates(resultlist);
				result.setTimestamp(timestampInMs);
				mRecogListener.onResult(result);
			} else {
				// An empty first packet only advances to INTERMEIDATE_PACK and an empty
				// intermediate packet changes nothing, and both return before termination. An
				// empty last packet reports EMPTY_RESULT and then terminates.
				if (mPacktype == FIRST_PACK) {
					mPacktype = INTERMEIDATE_PACK;
					return;
				} else if (mPacktype == LAST_PACK) {
					mRecogListener.onError(ErrorCode.EMPTY_RESULT);
				} else {
					return;
				}
			}
		}
		isTermination = true;
		reset();
	}
}

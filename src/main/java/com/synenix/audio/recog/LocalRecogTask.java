/*
 * Runs streaming speech recognition through the native "voyswift" library, with a static one-shot
 * path for precomputed spectra. Each recogWav call sends a copied packet with its phase to
 * recogJni. A final result gains normalized text from LocalParser and ends the session, and a
 * partial result is sent as unfinished. start and cancel put the phase back to FIRST_PACK, and
 * cancel also resets the native session. Unlike the other tasks, a final result does not reset the
 * phase here, so start must run before the next utterance.
 */
package com.synenix.audio.recog;

import com.synenix.audio.spect.SpectResult;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.b.ValueHolder;
import com.synenix.sdk.helper.ErrorCallback;
import com.synenix.sdk.helper.VoySwiftInitHelper;
import com.synenix.sdk.proguard.RecogTask;
import com.synenix.sdk.speech.BundleParam;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.text.semantic.EngineConfig;
import com.synenix.text.semantic.LocalParser;

import java.util.List;

public class LocalRecogTask extends RecogTask {
	private static final int JNI_OK = 0;
	private static final int JNI_FAILED = 1;
	private static final int FIRST_PACK = 0;
	private static final int INTERMEIDATE_PACK = 1;
	private static final int LAST_PACK = 2;
	private static boolean jniLoadSuccess = false;
	private static boolean jniInit = false;

	static {
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("voyswift");
	}

	private int packtype = FIRST_PACK;

	/**
	 * The engine's GBK-encoded result is parsed with a default EngineConfig, and the normalized
	 * text that the parser leaves in the ValueHolder is copied into result. The return value is
	 * always NONE.
	 */
	protected static ErrorCode GetUndstanderResult(VoySwiftResult vResult, UnderstanderResult result) {
		ValueHolder normalizedString = new ValueHolder();
		LocalParser.parseText(vResult.getGbkArrayResult(), new EngineConfig(), normalizedString);
		result.setNormalizedText(normalizedString.getValue());
		return ErrorCode.NONE;
	}

	private static native int initJni(List<byte[]> configData, VoySwiftInitHelper helper);

	public static synchronized void init(List<byte[]> configData, VoySwiftInitHelper helper, ErrorCallback errorReturnCallBack) {
		if (jniLoadSuccess == false) {
			errorReturnCallBack.onError(ErrorCode.JNILIB_LOAD_FAILED);
			return;
		}
		if (initJni(configData, helper) == JNI_FAILED) {
			errorReturnCallBack.onError(ErrorCode.LOCAL_ENGINE_INIT_FAILED);
			return;
		}
		jniInit = true;
		errorReturnCallBack.onError(ErrorCode.NONE);
	}

	/**
	 * 直接识别音频
	 */
	private static native int recogJni(byte[] pWav, int wavPackType, RecogParam recogParam, VoySwiftResult stVoyResult);

	/**
	 * Synchronized with the other static entry points. A native failure or a result that is not
	 * final both map to LOCAL_ENGINE_FAILED, so only a complete recognition fills
	 * understanderResult.
	 */
	public synchronized static ErrorCode recogSpect(SpectResult spectResult, RecogParam recogParam, UnderstanderResult understanderResult) {
		if (!jniInit) {
			return ErrorCode.LOCAL_ENGINE_UNINITIALIZED;
		}
		VoySwiftResult vResult = new VoySwiftResult();

		int res = recogSpectJni(spectResult, recogParam, vResult);

		if (JNI_FAILED == res || vResult.isFinal() != true) {
			return ErrorCode.LOCAL_ENGINE_FAILED;
		}
		return GetUndstanderResult(vResult, understanderResult);
	}

	/**
	 * 识别频谱图
	 */
	private static native int recogSpectJni(SpectResult spectResult, RecogParam recogParam, VoySwiftResult vsResult);

	private static native int releaseJni();

	private static native int resetSessionJni();

	public synchronized static void release() {
		if (jniInit) {
			releaseJni();
		}
		jniInit = false;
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
		packtype = FIRST_PACK;
		if (!jniInit) {
			returnError(ErrorCode.LOCAL_ENGINE_UNINITIALIZED);
			return -1;
		}
		return 0;
	}

	@Override
	public void cancel() {
		if (jniInit) {
			resetSessionJni();
		}
		packtype = FIRST_PACK;
		isTermination = true;
	}

	@Override
	public void recogWav(byte[] wav, int wavStart, int wavLen, SpectResult spectResult, boolean isLastPackage, long timestampInMs) {
		// Unlike the other tasks, initialization is checked on every packet, not only in start.
		if (!jniInit) {
			returnError(ErrorCode.LOCAL_ENGINE_UNINITIALIZED);
			return;
		}

		if (isLastPackage) {
			packtype = LAST_PACK;
		}
		VoySwiftResult vsResult = new VoySwiftResult();
		int res = 0;
		if (isValidByteArray(wav, wavStart, wavLen)) {
			byte[] audio = new byte[wavLen];
			System.arraycopy(wav, wavStart, audio, 0, wavLen);
			res = recogJni(audio, packtype, mRecogParam, vsResult);
		} else {
			res = recogJni(null, packtype, mRecogParam, vsResult);
		}

		// A last packet must yield a final result; otherwise it counts as a failure even when the
		// native call returned success.
		if (JNI_FAILED == res || (isLastPackage && !vsResult.isFinal())) {
			returnError(ErrorCode.LOCAL_ENGINE_FAILED);
		} else {
			UnderstanderResult result = new UnderstanderResult();
			result.setText(vsResult.getUtf8Result());
			// An empty text produces no callback, but the phase still advances below.
			if (!result.hasText()) { // 无结果
			} else {
				if (vsResult.isFinal()) {
					result.setFinished(true);
					GetUndstanderResult(vsResult, result);
					result.setTimestamp(timestampInMs);
					mRecogListener.onResult(result);
					isTermination = true;
				} else {
					result.setFinished(false);
					result.setTimestamp(timestampInMs);
					mRecogListener.onResult(result);
				}
			}
			// The phase moves from FIRST_PACK to INTERMEIDATE_PACK after any successful first
			// packet, including one that already produced a final result.
			if (packtype == FIRST_PACK) {
				packtype = INTERMEIDATE_PACK;
			}
		}
	}
}

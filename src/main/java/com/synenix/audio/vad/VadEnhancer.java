/*
 * Finds the start and end of speech in a stream of audio chunks. Each process call runs
 * SpectProcessor on the chunk, then passes the features to a native "vad" engine that reports
 * start and end frame indexes. Until a start is found, the chunks and their features are buffered;
 * when one arrives, the buffered data from ten frames before the start is returned with
 * VAD_SPEECH_BEGIN, and later chunks pass through one at a time. The engine is static: init must
 * succeed before process does any work, and the tuning parameters are shared by all instances.
 */
package com.synenix.audio.vad;

import com.synenix.audio.spect.SpectProcessor;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.ErrorCallback;
import com.synenix.sdk.helper.VadEnhancerInitParam;
import com.synenix.sdk.proguard.VadConfig;

import java.util.ArrayList;
import java.util.List;

public class VadEnhancer {
	private static final int JNI_FUNCTIONAL_WORD_SPOTTED 	= 1;
	private static final int JNI_KEYWORD_UNSPOTTED 			= 0;
	private static final int JNI_UFO_SPOTTED 				= 3;
	private static final int JNI_WAKEUP_WORD_SPOTTED 		= 2;
	/**
	 * Byte cap for one session; process compares mWavLen against the same literal.
	 */
	private static final int MAX_SESSION_AUDIO_SIZE 		= 960000;
	private static final String TAG 						= "VadEnhancer";
	private static VadEnhancerInitParam mVadEnhancerInitParam = null;
	private static boolean jniLoadSuccess 					= false;
	private static boolean mJniInit 						= false;

	static {
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("vad");
	}
	
	private static final int FIRST_PACK 			= 0;
	private static final int INTERMEIDATE_PACK 		= 1;
	private static final int JNI_FAILED 			= 1;
	private static final int JNI_OK 				= 0;
	/**
	 * Static, so updateVadEnhancerParam changes the tuning for every instance on its next
	 * processJni call.
	 */
	private static VadEnhancerParam mVadEnhancerParam = new VadEnhancerParam();
	private static final int LAST_PACK 				= 2;
	private ArrayList<byte[]> mAudioList 			= new ArrayList<byte[]>();
	private ArrayList<SpectResult> mSpectResultsArrayList = new ArrayList<SpectResult>();

	private ArrayList<float[]> mFeatureList 		= new ArrayList<float[]>();
	private int mEnd 								= -1;
	private int mFeatureNumbers 					= 0;
	private int mPackType 							= FIRST_PACK;
	private SpectProcessor mSpectProcessor 			= null;
	/**
	 * Start frame index reported by the engine, or -1 until one is found; isFindBegin depends on
	 * it.
	 */
	private int mStart 								= -1;
	/**
	 * Bytes received since the last reset, checked against the session cap.
	 */
	private int mWavLen 							= 0;
	private ArrayList<byte[]> mWavArrayList = new ArrayList<byte[]>();

	public VadEnhancer() {
		mPackType = FIRST_PACK;
		mSpectProcessor = new SpectProcessor();
	}

	/**
	 * Joins the buffered chunks and keeps the data from ten frames before mStart, at 320 bytes per
	 * frame index: mStart 50 gives an offset of (50 - 10) * 32000 / 100 = 12800. When mStart is 10
	 * or less, everything is kept. The buffer is then cleared.
	 */
	private byte[] getAudioIfFindBegin() {
		byte[] audioList = Utils.combineByteArrayList(mAudioList);
		if (audioList == null) {
			return null;
		}
		int byteIndex = 0;
		int byteLen = 32000;
		if (mStart - 10 > 0) {
			byteIndex = (mStart - 10) * byteLen / 100;
		}
		byteLen = audioList.length - byteIndex;

		byte[] resultBytes = new byte[byteLen];
		System.arraycopy(audioList, byteIndex, resultBytes, 0, byteLen);

		this.mAudioList.clear();
		return resultBytes;
	}

	/**
	 * Makes the same cut for features, counting mFeatureNumbers floats per frame: with 40 per
	 * frame and mStart 50, the copy starts at float 1600. If nothing was buffered, the result has
	 * a null feature and zero frames.
	 */
	private SpectResult getFeatureIfFindBegin() {
		float[] featureList = Utils.combineFloatArrayList(mFeatureList);
		float[] resultFeature = null;
		int arrayIndex = 0;
		int arrayLen = 0;
		if (featureList != null) {
			if (mStart - 10 > 0) {
				arrayIndex = mFeatureNumbers * (mStart - 10);
			}
			arrayLen = featureList.length - arrayIndex;

			resultFeature = new float[arrayLen];
			System.arraycopy(featureList, arrayIndex, resultFeature, 0, arrayLen);
		}

		mFeatureList.clear();
		SpectResult resultSpect = new SpectResult();
		resultSpect.setFeatureNumbers(mFeatureNumbers);
		resultSpect.setFrameNumbers(arrayLen / mFeatureNumbers);
		resultSpect.setFeature(resultFeature);
		return resultSpect;
	}

	/**
	 * Clears mJniInit first, so a failed re-initialisation leaves the engine marked unusable.
	 */
	public static synchronized void init(List<byte[]> vadResource, VadEnhancerInitParam vadEnhancerInitParam, ErrorCallback errorCallback) {
		mJniInit = false;
		if (!jniLoadSuccess) {
			errorCallback.onError(ErrorCode.JNILIB_LOAD_FAILED);
			LeleLog.e(TAG, "init jniLoadSuccess  is false" );
			return;
		}

		mVadEnhancerInitParam = vadEnhancerInitParam;

		if (initJni(vadResource, vadEnhancerInitParam) == 1) {
			errorCallback.onError(ErrorCode.LOCAL_ENGINE_INIT_FAILED);
			LeleLog.e(TAG, "init initJni  is failed" );
			return;
		}
		mJniInit = true;
		errorCallback.onError(ErrorCode.NONE);
	}

	private static native int initJni(List<byte[]> vadResource, VadEnhancerInitParam paramParamHelper);

	private boolean isFindBegin() {
		return mStart != -1;
	}

	private static native int processJni(float[] featureList, int mFeatureNumbers, int featureFrameNumbers,
			float[] gdPitchList, int gdParamFrameNumbers, int packType, VadEnhancerParam vepp,
			VadEnhancerResult result);

	public static synchronized void release() {
		if (mJniInit) {
			releaseJni();
			mJniInit = false;
		}
	}

	private static native int releaseJni();

	public static void updateVadEnhancerParam(String vadEnhancerJsonParam) {
		mVadEnhancerParam.updateByString(vadEnhancerJsonParam);
	}

	public void process(byte[] processAudio, VadConfig vadCfg, VadResult vadResult) {

		if (!mJniInit) {
			LeleLog.e(TAG, "process ErrorCode is:" +  ErrorCode.LOCAL_ENGINE_INIT_FAILED);
			vadResult.setStatus(VadResult.SpeechStatus.VAD_SPEECH_NO_BEGIN);
			vadResult.setAudio(null);
			vadResult.setSpect(null);
			return;
		}
		// Pack type 0 marks a new session, so the buffers and counters from the previous one are
		// dropped.
		if (mPackType == 0) {
			reset();
		}
		if (processAudio != null) {
			this.mWavLen += processAudio.length;
			// Past the cap the session ends: a started utterance is reported as ended with no
			// audio, and the state is reset. If no utterance started, vadResult is left unchanged.
			if (this.mWavLen > 960000) {
				if (isFindBegin()) {
					vadResult.setStatus(VadResult.SpeechStatus.VAD_SPEECH_END);
					vadResult.setAudio(null);
					vadResult.setSpect(null);
				}
				reset();
				return;
			}
		}
		SpectResult spResult = new SpectResult();

		long specStart = System.currentTimeMillis();
		mSpectProcessor.process(processAudio, mPackType, spResult);
		if (processAudio != null) {
			int processAudioLen = processAudio.length;
		}
		// Chunks are buffered only until the start is known; after that, each chunk goes straight
		// out in vadResult.
		if (!isFindBegin()) {
			this.mAudioList.add(processAudio);
			this.mFeatureList.add(spResult.getFeature());
		}

		VadEnhancerResult vadEnhancerResult = new VadEnhancerResult();

		int ret = processJni(spResult.getFeature(), spResult.getFeatureNumbers(), spResult.getFrameNumbers(),
				spResult.getGdPitchList(), spResult.getGdParamFrameNumbers(), mPackType, mVadEnhancerParam,
				vadEnhancerResult);
		if (processAudio != null) {
			int processAudioLen = processAudio.length;
		}
		// An engine error ends a started utterance with this chunk, and the state is reset either
		// way.
		if (ret != 0) {
			if (isFindBegin()) {
				vadResult.setStatus(VadResult.SpeechStatus.VAD_SPEECH_END);
				vadResult.setAudio(processAudio);
				vadResult.setSpect(spResult);
			}
			reset();
			return;
		}
		// After the first successful pack, later chunks are sent as intermediate, and the
		// per-frame feature width is kept for trimming.
		if (mPackType == 0) {
			mPackType = 1;
			this.mFeatureNumbers = spResult.getFeatureNumbers();
		}

		VadResult.SpeechStatus curSpeechStatus = VadResult.SpeechStatus.VAD_SPEECH_NO_BEGIN;
		if (isFindBegin()) {
			curSpeechStatus = VadResult.SpeechStatus.VAD_SPEECH_PROGRESS;
		} else if (vadEnhancerResult.getStart() != -1) {
			mStart = vadEnhancerResult.getStart();
			curSpeechStatus = VadResult.SpeechStatus.VAD_SPEECH_BEGIN;
		}
		// An end reported in the same call as a new start yields BEGIN_END_SYNC with the whole
		// buffered segment. Otherwise END is reported with the current chunk; mStart is not
		// cleared, so until reset runs, later calls report PROGRESS or END.
		if (vadEnhancerResult.getEnd() != -1) {
			mEnd = vadEnhancerResult.getEnd();
			
			if (curSpeechStatus == VadResult.SpeechStatus.VAD_SPEECH_BEGIN) {
				vadResult.setStatus(VadResult.SpeechStatus.VAD_SPEECH_BEGIN_END_SYNC);
				vadResult.setAudio(getAudioIfFindBegin());
				vadResult.setSpect(getFeatureIfFindBegin());
				return;
			}
			curSpeechStatus = VadResult.SpeechStatus.VAD_SPEECH_END;
		}
		
		if (curSpeechStatus == VadResult.SpeechStatus.VAD_SPEECH_BEGIN) {
			vadResult.setStatus(VadResult.SpeechStatus.VAD_SPEECH_BEGIN);
			vadResult.setAudio(getAudioIfFindBegin());
			vadResult.setSpect(getFeatureIfFindBegin());
			return;
		}
		vadResult.setStatus(curSpeechStatus);
		vadResult.setAudio(processAudio);
		vadResult.setSpect(spResult);
	}

	/**
	 * Starts a new session: the next process call sends pack type 0 to both native stages.
	 */
	public void reset() {
		this.mPackType = 0;
		this.mWavLen = 0;
		this.mAudioList.clear();
		this.mFeatureList.clear();
		this.mStart = -1;
		this.mEnd = -1;
	}

	
}

/*
 * setParam collects string parameters that persist across runs. Each start copies them into a
 * fresh task bundle, fills in defaults and builds the record, VAD and recognition objects from it.
 * It then starts a new SpeechWorker and cancels the previous one. stop and release act only on the
 * current worker.
 */
package com.synenix.sdk.speech;

import com.synenix.audio.recog.RecogParam;
import com.synenix.audio.record.RecordParam;
import com.synenix.common.LeleApp;
import com.synenix.common.LeleLog;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.proguard.SpeechWorker;
import com.synenix.sdk.proguard.VadConfig;

/**
 * 语音识别器：收集参数，为每次识别启动一个 SpeechWorker（录音 → VAD → 识别任务）
 *
 * start records and recognises; stop ends the recording and lets the recognition finish;
 * release cancels the current recognition.
 */
public class SpeechRecognizer {
	private static final String TAG = "SpeechRecognizer";

	private BundleParam params = new BundleParam();
	private SpeechWorker worker = null;

	/**
	 * Keys read by the pipeline: recog_type, vad_enable, vad_vadenhance_enable, recog_with_spect,
	 * speech_mode, audio_source, mode_type ("0" speech, "1" wakeup, "2" isolated words),
	 * engine_type ("cloud" or local) and the cloud task's tuning keys.
	 */
	public void setParam(String key, String value) {
		params.putString(key, value);
	}

	public synchronized ErrorCode start(RecognizerListener listener) {
		if (listener == null) {
			LeleLog.e(TAG, "start error:" + ErrorCode.PARAM_INVALID);
			return ErrorCode.PARAM_INVALID;
		}
		// Unlike a null listener, an uninitialised app is also reported through the listener's
		// onError.
		if (!LeleApp.isInited()) {
			LeleLog.e(TAG, "start error:" + ErrorCode.UTILITY_UNINITIALIZED);
			listener.onError(ErrorCode.UTILITY_UNINITIALIZED);
			return ErrorCode.UTILITY_UNINITIALIZED;
		}

		// A copy, so setParam calls made during a run do not change the running task.
		BundleParam task = new BundleParam();
		task.getMap().putAll(params.getMap());
		if (task.getString("mode_type", null) == null) {
			task.putString("mode_type", "0");
		}
		if (task.getString("engine_type", null) == null) {
			task.putString("engine_type", "cloud");
		}

		RecordParam recordParam = new RecordParam();
		// Parsed from text; a missing or non-numeric audio_source gives 0.
		recordParam.setAudioSource(task.getInt("audio_source", "0"));
		task.putSerializable("RECORD_PARAM", recordParam);

		VadConfig vadConfig = new VadConfig();
		// Only "true" in any case enables a flag, so VAD is on unless set otherwise and
		// enhancement is off.
		vadConfig.setVadEnabled(task.getBoolean("vad_enable", "true"));
		vadConfig.setEnhanceEnabled(task.getBoolean("vad_vadenhance_enable", "false"));
		task.putSerializable("VAD_PARAM", vadConfig);

		RecogParam recogParam = new RecogParam();
		recogParam.setSpeechMode(task.getString("speech_mode", "0"));
		recogParam.setRecogWithSpect(task.getBoolean("recog_with_spect", "false"));
		task.putSerializable("RECOG_PARAM", recogParam);

		SpeechWorker newWorker = new SpeechWorker();
		// If setTask fails, the error is returned and the previous worker keeps running.
		ErrorCode error = newWorker.setTask(task, listener);
		if (error != ErrorCode.NONE) {
			return error;
		}
		// The old worker is cancelled only after the new one has accepted its task.
		if (worker != null) {
			worker.cancel();
		}
		worker = newWorker;
		worker.start();
		return ErrorCode.NONE;
	}

	/**
	 * 停止录音，已录的语音继续识别
	 */
	public synchronized void stop() {
		if (worker != null) {
			worker.markStop();
		}
	}

	/**
	 * 取消当前识别并释放
	 */
	public synchronized void release() {
		if (worker != null) {
			worker.cancel();
			// With the field cleared, later stop and release calls do nothing until the next
			// start.
			worker = null;
		}
	}
}

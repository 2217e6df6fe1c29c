package com.synenix.sdk.speech;

import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.Toggle;
import com.synenix.sdk.a.TalkReport;

/**
 * 识别过程回调。Events arrive through SpeechWorker's handler, on the thread that started the
 * recognizer while it has a looper.
 */
public abstract class RecognizerListener extends Toggle {
	/** 录音开始 */
	public abstract void onRecordStart();

	/** 录音结束（用户停止） */
	public abstract void onRecordStop();

	/** 检测到语音开始 */
	public abstract void onStart();

	/** 检测到语音结束 */
	public abstract void onStop();

	/** 没有检测到语音 */
	public abstract void onCancel();

	/** 本次识别结束 */
	public abstract void onSpeechEnd();

	/** 录音数据与音量 */
	public abstract void onAudioChunk(byte[] data, int volume);

	public abstract void onResult(UnderstanderResult result);

	public abstract void onError(ErrorCode error);

	/** 会话统计 */
	public abstract void onEvent(TalkReport report);

	/**
	 * Audio as it goes to the recogniser, with begin/end flags and the stream's start time.
	 * Listeners that want it override this.
	 */
	public void onVadRecording(byte[] data, boolean isBeginning, boolean isEnd, long timestamp) {
	}
}

/*
 * Lists the callbacks a voice session's listener implements, in three groups: the result or error,
 * recording and voice detection, and the socket's connection state.
 */
package com.synenix.speech.session;

import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.Toggle;
import com.synenix.sdk.speech.UnderstanderResult;

/**
 * 语音会话回调：识别过程、结果与 socket 连接状态。Delivered on the main thread by
 * ListenerHandler.
 */
public abstract class StatusFormatter extends Toggle {
	/**
	 * Abstract like every callback here, so each listener must implement all of them.
	 */
	public abstract void onError(ErrorCode errorCode);

	public abstract void onResult(UnderstanderResult result);

	/** 录音数据与音量 */
	public abstract void onRecording(byte[] data, int size);

	public abstract void onConnect();

	public abstract void onConnectFailed();

	public abstract void onDisconnect();

	public abstract void onRecordStart();

	public abstract void onRecordEnd();

	/** 检测到语音开始 */
	public abstract void onVoiceBegin();

	/** 检测到语音结束 */
	public abstract void onVoiceEnd();

	/** 没有检测到语音 */
	public abstract void onVoiceNoFound();

	/** 本次识别结束 */
	public abstract void onFinish();
}

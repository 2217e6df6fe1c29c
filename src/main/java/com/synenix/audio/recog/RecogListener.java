package com.synenix.audio.recog;

import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.UnderstanderResult;

/**
 * Callbacks from the recognition tasks. A streaming task may call onResult several times with
 * finished false before a finished result, or report onError instead.
 */
public interface RecogListener {
	/**
	 * 识别结果
	 * 
	 * @param result
	 */
	void onResult(UnderstanderResult result);

	/**
	 * 识别错误
	 * 
	 * @param error
	 */
	void onError(ErrorCode error);

	/**
	 * 网络请求上报回调
	 */
	void onReportRequestData(int type, long reportTime, long dataSize);

	/**
	 * 网络响应上报回调
	 */
	void onReportResponseData(int type, long reportTime, int firstTime);

	/**
	 * VAD回调
	 * 
	 * @param audio
	 *            语音数据
	 */
	void onVadRecording(byte[] audio, boolean isBeginning, boolean isEnd, long duration);
}

/*
 * Pass-through detector: the first valid chunk after reset is reported as BEGIN and later ones as
 * PROGRESS, or DATA_END when empty. Every chunk is returned unchanged.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.record.RecordParam;
import com.synenix.audio.vad.VadDetecter;
import com.synenix.audio.vad.VadResult;
import com.synenix.common.Utils;

/**
 * 简化版的语音检测，直接透传音频
 */
public class SimpleVadDetector implements VadDetecter {

	private boolean started = false; // 是否已经开始

	private boolean isStarted() {
		return started;
	}

	@Override
	public DetectStatus detect(byte[] pcmbuff, VadResult result) {
		if (!Utils.IsValidPcm(pcmbuff) || null == result) {
			return DetectStatus.PARAM_INVALID;
		}

		// vad检测状态
		VadResult.SpeechStatus curStatus = VadResult.SpeechStatus.VAD_SPEECH_NO_BEGIN;

		if (!this.isStarted()) {
			this.started = true;
			// The first chunk is reported as BEGIN even if it is empty.
			curStatus = VadResult.SpeechStatus.VAD_SPEECH_BEGIN;//返回状态
		} else {
			curStatus = VadResult.SpeechStatus.VAD_SPEECH_PROGRESS;//返回状态
			if (null == pcmbuff || pcmbuff.length == 0) {
				curStatus = VadResult.SpeechStatus.VAD_SPEECH_DATA_END;
			}
		}

		// 返回状态和原始pcm数据
		result.setStatus(curStatus);
		result.setAudio(pcmbuff);

		return DetectStatus.NONE;
	}

	@Override
	public DetectStatus reset(VadConfig config, RecordParam recordParam) {
		// config is only null-checked here and not otherwise used.
		if (null == config) {
			return DetectStatus.PARAM_INVALID;
		}

		// reset
		started = false;
		return DetectStatus.NONE;
	}
}

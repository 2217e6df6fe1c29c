/*
 * Contract for a voice activity detector that returns a DetectStatus per input buffer and is reset
 * with VadConfig and RecordParam.
 */
package com.synenix.audio.vad;

import com.synenix.audio.record.RecordParam;
import com.synenix.sdk.proguard.DetectStatus;
import com.synenix.sdk.proguard.VadConfig;

public abstract interface VadDetecter {
	public abstract DetectStatus detect(byte[] inputData, VadResult result);

	public abstract DetectStatus reset(VadConfig config, RecordParam recordParam);
}

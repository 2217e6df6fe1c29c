/*
 * Serializable recording settings: audio source, sample rate, channel config and encoding, plus
 * the RecordDevice to read from. frequence and audioEncoding have no setters, so they keep their
 * defaults of 16000 and 2. The other fields can be changed through setters.
 */
package com.synenix.audio.record;

import java.io.Serializable;

public class RecordParam implements Serializable{
	
	public static final int PCM_FREQUENCE_16K = 16000;
	public static final int PCM_FREQUENCE_8K = 8000;
	
	private int mAudioSource = 0;
	private int frequence = PCM_FREQUENCE_16K;
	private int channelConfig = 1;
	private int audioEncoding = 2;
	
	/**
	 * Null until setRecordDevice is called; callers reading it must handle that case.
	 */
	private RecordDevice recordDevice = null;
	
	public int getAudioEncoding() {
		return this.audioEncoding;
	}

	public int getAudioSource() {
		return this.mAudioSource;
	}

	public int getChannelConfig() {
		return this.channelConfig;
	}

	public int getFrequence() {
		return this.frequence;
	}
	
	public RecordDevice getRecordDevice() {
		return this.recordDevice;
	}
	

	public void setAudioSource(int audioSource) {
		this.mAudioSource = audioSource;
	}
	
	
	
	public void setChannelConfig(int channelConfig) {
		this.channelConfig = channelConfig;
	}

	public void setRecordDevice(RecordDevice recordDevice) {
		this.recordDevice = recordDevice;
	}
}

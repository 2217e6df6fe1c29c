package com.synenix.audio.codec;

/**
 * One encoded frame; the native encoder fills audio.
 */
public class EncodeResult {
	private byte[] audio;

	public byte[] getAudio() {
		return audio;
	}

	public void setAudio(byte[] audio) {
		this.audio = audio;
	}
}

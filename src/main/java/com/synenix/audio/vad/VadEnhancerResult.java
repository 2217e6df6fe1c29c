package com.synenix.audio.vad;

/**
 * Frame indexes of speech begin and end found by the native VAD; -1 while not found.
 */
public class VadEnhancerResult {
	private int start = -1;
	private int end = -1;

	public int getStart() {
		return this.start;
	}

	public int getEnd() {
		return this.end;
	}
}

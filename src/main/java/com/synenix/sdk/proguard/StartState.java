/*
 * Outcome of starting the recorder; SpeechWorker treats anything but NONE as failure.
 */
package com.synenix.sdk.proguard;

public enum StartState {
	NONE, STATE_FAILED
}

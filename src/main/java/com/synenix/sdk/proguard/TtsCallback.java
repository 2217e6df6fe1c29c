/*
 * Receives synthesized audio chunks and errors from a TtsSynthesizer.
 */
package com.synenix.sdk.proguard;

import com.synenix.sdk.ErrorCode;

public interface TtsCallback {
    boolean onAudioData(int err, int progress, byte[] audio, int length);

    void onError(ErrorCode error);
}

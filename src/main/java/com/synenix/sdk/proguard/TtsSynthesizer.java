/*
 * Base for synthesizers: subclasses supply synthText and cancel, and report through
 * onSuccessResponse or returnError. Both of these call mTtsProcess when it is set and then call
 * cancel.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.synth.TtsParam;
import com.synenix.sdk.ErrorCode;

public abstract class TtsSynthesizer {
    public TtsParam mTtsParam = null;
    public TtsCallback mTtsProcess = null;

    public abstract void synthText(String content, TtsCallback ttsCallback);

    public void onSuccessResponse(int status, int err, byte[] audioSegment, int encode) {
        if (canCallBack()) {
            // err is passed as the progress argument, encode as the length, and 0 as the error.
            mTtsProcess.onAudioData(0, err, audioSegment, encode);
        }
        cancel();
    }

    public boolean canCallBack() {
        if (mTtsProcess != null) {
            return true;
        } else {
            return false;
        }
    }

    public void returnError(ErrorCode error) {
        if (canCallBack()) {
            mTtsProcess.onError(error);
        }
        cancel();
    }

    public abstract void cancel();
}

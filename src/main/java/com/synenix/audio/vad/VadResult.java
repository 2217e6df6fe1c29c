/*
 * Output of one VAD step: a status plus the audio and spectral features that go with it.
 * VadEnhancer sets these to the current chunk, to a trimmed buffered segment or to null. The
 * defaults are NO_BEGIN with no data.
 */
package com.synenix.audio.vad;

import com.synenix.audio.spect.SpectResult;

public class VadResult
{
  private byte[] audio = null;

  private SpectResult spect = null;

  private SpeechStatus status = SpeechStatus.VAD_SPEECH_NO_BEGIN;

  public byte[] getAudio() {
    return this.audio;
  }

  public SpectResult getSpect() {
    return this.spect;
  }

  public SpeechStatus getStatus() {
    return this.status;
  }

  public void setAudio(byte[] audio) {
    this.audio = audio;
  }

  public void setSpect(SpectResult spect) {
    this.spect = spect;
  }

  public void setStatus(SpeechStatus status) {
    this.status = status;
  }

  public static enum SpeechStatus
  {
    VAD_SPEECH_NO_BEGIN, VAD_SPEECH_BEGIN, VAD_SPEECH_PROGRESS, VAD_SPEECH_END, VAD_SPEECH_DATA_END, VAD_SPEECH_NO_VOICE, VAD_SPEECH_BEGIN_END_SYNC;

    /**
     * Returns a fresh array on each call, so callers may change it without affecting the enum.
     */
    public static SpeechStatus[] copyOfValues() {
      return (SpeechStatus[]) values().clone();
    }
  }
}

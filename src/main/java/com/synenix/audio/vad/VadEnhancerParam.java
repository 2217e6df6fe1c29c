/*
 * Tunable values for the native VAD engine, with defaults set in the field initialisers.
 * updateByString overwrites them from a text list, and toString prints them in the same format, so
 * its output can be parsed back.
 */
package com.synenix.audio.vad;

import com.synenix.common.Utils;

public class VadEnhancerParam
{
  private float beam = 1000.0F;
  private float threshold = 0.5F;
  private float minVoicePower = 8.0F;
  private float maxTailingSil = 0.2F;
  private float minVoice = 0.25F;

  public float getBeam()
  {
    return this.beam;
  }

  public float getMaxTailingSil() { return this.maxTailingSil; }

  public float getMinVoice() {
    return this.minVoice;
  }

  public float getMinVoicePower() {
    return this.minVoicePower;
  }

  public float getThreshold() {
    return this.threshold;
  }

  /**
   * Package-private, so code outside this package changes values only through updateByString.
   */
  void setBeam(float beam) { this.beam = beam; }

  void setMaxTailingSil(float maxTailingSil) {
    this.maxTailingSil = maxTailingSil; }

  void setMinVoice(float minVoice) {
    this.minVoice = minVoice; }

  void setMinVoicePower(float minVoicePower) {
    this.minVoicePower = minVoicePower; }

  void setThreshold(float threshold) {
    this.threshold = threshold; }

  @Override
  public String toString()
  {
    return "beam=" + this.beam + ",threshold=" + this.threshold + ",minVoicePower=" + this.minVoicePower + ",maxTailingSil=" + this.maxTailingSil + ",minVoice=" + this.minVoice;
  }

  /**
   * Parses comma-separated key=value pairs, trimming spaces and matching keys without regard to
   * case; e.g. "Beam=500, minVoice=0.3" sets beam to 500 and minVoice to 0.3. Pairs without
   * exactly one "=" and unknown keys are skipped. A value that Float.parseFloat rejects throws
   * NumberFormatException, and the pairs before it stay applied.
   */
  public void updateByString(String s)
  {
    if (Utils.isEmptyString(s)) {
      return;
    }
    String[] arrayOfString = s.split(",");
    for (String str : arrayOfString) {
      String[] tmpStrArray = str.split("=");
      if (tmpStrArray.length == 2) {
        String strKey = tmpStrArray[0].trim();
        String str2 = tmpStrArray[1].trim();
        if (strKey.equalsIgnoreCase("beam")) {
          setBeam(Float.parseFloat(str2));
        }if (strKey.equalsIgnoreCase("threshold")) {
          setThreshold(Float.parseFloat(str2));
        }if (strKey.equalsIgnoreCase("minVoicePower")) {
          setMinVoicePower(Float.parseFloat(str2));
        }if (strKey.equalsIgnoreCase("maxTailingSil")) {
          setMaxTailingSil(Float.parseFloat(str2));
        }if (strKey.equalsIgnoreCase("minVoice"))
          setMinVoice(Float.parseFloat(str2));
      }
    }
  }
}

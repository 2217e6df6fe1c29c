/*
 * Holds the decoder tuning values that HeyLocalTask passes to its native recognizer on every
 * packet and prints in its log lines. Defaults are beam 300, threshold 0.5, lmWeight 1 and
 * wordPenalty 1. updateByString changes them from text, and the package-private setters are its
 * only writers outside this package's other classes.
 */
package com.synenix.audio.recog;

import com.synenix.common.Utils;

public class HeyParam {
	private float beam;
	private float threshold;
	@Deprecated
	private float lmWeight;
	@Deprecated
	private float wordPenalty;

	public HeyParam() {
		beam = 300.0f;
		threshold = 0.5f;
		lmWeight = 1.0f;
		wordPenalty = 1.0f;
	}

	public float getBeam() {
		return beam;
	}

	@Deprecated
	public float getLmWeight() {
		return lmWeight;
	}

	public float getThreshold() {
		return threshold;
	}

	@Deprecated
	public float getWordPenalty() {
		return wordPenalty;
	}

	void setBeam(float beam) {
		this.beam = beam;
	}

	@Deprecated
	void setLmWeight(float lmWeight) {
		this.lmWeight = lmWeight;
	}

	void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	@Deprecated
	void setWordPenalty(float wordPenalty) {
		this.wordPenalty = wordPenalty;
	}

	@Override
	public String toString() {
		return "beam=" + beam + ",threshold=" + threshold + ",lmWeight=" + lmWeight + ",wordPenalty=" + wordPenalty;
	}

	/**
	 * Parses comma-separated key=value pairs, keys matched case-insensitively and both sides
	 * trimmed. For example, "beam=200, Threshold = 0.6" sets beam 200 and threshold 0.6. Items
	 * without exactly one '=' and unknown keys are ignored, a later duplicate key overrides an
	 * earlier one, and a non-numeric value throws NumberFormatException from Float.parseFloat,
	 * which leaves the pairs before it applied.
	 */
	public void updateByString(String params) {
		if (Utils.isEmptyString(params))
			return;

		String[] tmpArray = params.split(",");
		for (String item : tmpArray) {
			String[] tmps = item.split("=");
			if (tmps.length == 2) {
				String key = tmps[0].trim();
				String value = tmps[1].trim();

				if (key.equalsIgnoreCase("beam"))
					setBeam(Float.parseFloat(value));
				if (key.equalsIgnoreCase("threshold"))
					setThreshold(Float.parseFloat(value));
				if (key.equalsIgnoreCase("lmWeight"))
					setLmWeight(Float.parseFloat(value));
				if (key.equalsIgnoreCase("wordPenalty"))
					setWordPenalty(Float.parseFloat(value));
			}
		}
	}
}

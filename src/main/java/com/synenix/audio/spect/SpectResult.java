/*
 * Carries the output of one spectral pass: a flat feature array, its per-frame width and frame
 * count, and a pitch list with its own frame count. SpectProcessor passes it to native code to
 * fill, and VadEnhancer reads it back and builds trimmed copies.
 */
package com.synenix.audio.spect;

import java.io.Serializable;

public class SpectResult implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * VadEnhancer reads this array as featureNumbers values per frame, so its length divided by
	 * featureNumbers gives the frame count.
	 */
	private float[]	feature = null;
	private int		featureNumbers;
	private int 	frameNumbers;
	private int 	gdParamFrameNumbers;
	private float[] gdPitchList = null;

	public float[] getFeature() {
		return feature;
	}

	public int getFeatureNumbers() {
		return featureNumbers;
	}

	public int getFrameNumbers() {
		return frameNumbers;
	}

	public int getGdParamFrameNumbers() {
		return gdParamFrameNumbers;
	}

	public float[] getGdPitchList() {
		return gdPitchList;
	}

	/**
	 * Only the feature array is tested; the counts and the pitch list are not checked.
	 */
	public boolean isValid() {
		return (feature != null) && (feature.length > 0);
	}

	public void setFeature(float[] feature) {
		this.feature = feature;
	}

	public void setFeatureNumbers(int featureNumbers) {
		this.featureNumbers = featureNumbers;
	}

	public void setFrameNumbers(int frameNumbers) {
		this.frameNumbers = frameNumbers;
	}

	public void setGdParamFrameNumbers(int gdParamFrameNumbers) {
		this.gdParamFrameNumbers = gdParamFrameNumbers;
	}

	public void setGdPitchList(float[] gdPitchList) {
		this.gdPitchList = gdPitchList;
	}

}

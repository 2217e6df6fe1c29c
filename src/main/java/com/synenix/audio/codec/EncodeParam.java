/*
 * Holds the raw PCM format handed to AudioEncoder.start. A new instance takes 16-bit samples,
 * 16000 Hz, 2 channels and little-endian order (0) from the static defaults.
 */
package com.synenix.audio.codec;

public class EncodeParam {
	
	public static int RAW_Endian_Big = 1;
	public static int RAW_Endian_Little = 0;
	/**
	 * These statics are public and not final, so reassigning one changes the values that later
	 * instances start with.
	 */
	public static int RAW_Endian_Default = RAW_Endian_Little;
	
	public static int RAW_BitsSample_16 = 16;
	public static int RAW_BitsSample_Default = RAW_BitsSample_16;
	
	public static int RAW_SamplingRate_16k = 16000;
	public static int RAW_SamplingRate_Default = RAW_SamplingRate_16k;
	
	public static int RAW_NumberOfChannels_Default = 2;
	
	private int bits;
	private int rate;  
    private int channels;
	private int endianness;
	
	public EncodeParam(){
		bits = RAW_BitsSample_Default;
		rate = RAW_SamplingRate_Default;
		channels = RAW_NumberOfChannels_Default;
		endianness = RAW_Endian_Default;
	}
	
	public int getBits() {
		return bits;
	}
	public int getChannels() {
		return channels;
	}
	public int getEndianness() {
		return endianness;
	}
	public int getRate() {
		return rate;
	}

	/**
	 * Setters store values without range checks.
	 */
	public void setBits(int bits) {
		this.bits = bits;
	}
	public void setChannels(int channels) {
		this.channels = channels;
	}
	public void setEndianness(int endianness) {
		this.endianness = endianness;
	}
	public void setRate(int rate) {
		this.rate = rate;
	}
	
}

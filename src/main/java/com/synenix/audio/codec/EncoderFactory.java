/*
 * Each call yields a new, unstarted encoder; first use of a class loads its library.
 */
package com.synenix.audio.codec;

public class EncoderFactory{
	public static AudioEncoder createBroadVoice32FixedPointEncoder(){
		return new BroadVoice32FixedPointEncoder();
	}
	public static AudioEncoder createBroadVoice32FloatingPointEncoder(){
		return new BroadVoice32FloatingPointEncoder();
	}
}

/*
 * Native integer results index these constants directly, so order matters.
 */
package com.synenix.audio.codec;

public enum CodecError{
	NONE,
	JNI_LOAD,
	PARAM_INVALID,
	ENCODER_HAS_START,
	ENCODER_NOT_START
}

/*
 * Base for native audio encoders. start, encode and stop each check that the library loaded and
 * that the session state fits, then call the subclass's native hook and map its integer result to
 * CodecError. A session handle of 0 means no encoder is running, so calls must go start, then
 * encode any number of times, then stop, after which start is allowed again.
 */
package com.synenix.audio.codec;

import com.synenix.common.LeleLog;
import com.synenix.common.Session;
import com.synenix.common.Utils;

public abstract class AudioEncoder {
	private final static String TAG = "AudioEncoder";
	private Session mSession = new Session();

	public AudioEncoder() {

	}

	public CodecError start(EncodeParam param) {
		if (!this.canUse())
			return CodecError.JNI_LOAD;

		if (param == null)
			return CodecError.PARAM_INVALID;
		if (this.mSession.getHandle() != 0) {
			LeleLog.e(TAG, "start encoder error:" + CodecError.ENCODER_HAS_START);
			return CodecError.ENCODER_HAS_START;
		}
		int ret = this.startUseJni(param, this.mSession);
		if (ret != CodecError.NONE.ordinal()) {
			LeleLog.e(TAG, "start encoder error:" + ret);
		}
		// The native result is used as an ordinal, so it must lie in 0..4; any other value throws
		// ArrayIndexOutOfBoundsException.
		return CodecError.values()[ret];
	}
	protected abstract boolean canUse();

	protected abstract int startUseJni(EncodeParam param, Session session);
	/**
	 * 编码一帧PCM数据，结果写入audioFrame
	 * */
	public CodecError encode(byte[] data, EncodeResult audioFrame) {
		if (!this.canUse())
			return CodecError.JNI_LOAD;

		if (!Utils.IsValidPcm(data) || audioFrame == null)
			return CodecError.PARAM_INVALID;
		if (this.mSession.getHandle() == 0) {
			LeleLog.e(TAG, "encode error:" + CodecError.ENCODER_NOT_START);
			return CodecError.ENCODER_NOT_START;
		}
		int ret = this.encodeUseJni(this.mSession, data, audioFrame);
		if (ret != CodecError.NONE.ordinal()) {
			LeleLog.e(TAG, "encode error:" + ret);
		}
		return CodecError.values()[ret];
	}

	protected abstract int encodeUseJni(Session session, byte[] data, EncodeResult audioFrame);

	public CodecError stop() {
		if (!this.canUse())
			return CodecError.JNI_LOAD;

		if (this.mSession.getHandle() == 0) {
			LeleLog.e(TAG, "stop encoder error:" + CodecError.ENCODER_NOT_START);
			return CodecError.ENCODER_NOT_START;
		}
		int ret = this.stopUseJni(mSession);
		// The handle is cleared even when native stop reports an error, so the encoder always
		// counts as stopped afterwards.
		this.mSession.setHandle(0);
		if (ret != CodecError.NONE.ordinal()) {
			LeleLog.e(TAG, "stop encoder error:" + ret);
		}
		return CodecError.values()[ret];
	}

	protected abstract int stopUseJni(Session session);
}

/*
 * Connects AudioEncoder's hooks to static native functions in the bvfixed library, which the
 * static block loads once when the class is initialised. If loading fails, canUse returns false,
 * and start, encode and stop all return JNI_LOAD before reaching a native method.
 */
package com.synenix.audio.codec;

import com.synenix.common.Session;
import com.synenix.common.Utils;

public class BroadVoice32FixedPointEncoder extends AudioEncoder{
	protected static boolean jniLoadSuccess = true;
	static {
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("bvfixed");
	}

	/**
	 * Package-private, so code outside this package obtains instances through EncoderFactory.
	 */
	BroadVoice32FixedPointEncoder(){
		super();
	}

	@Override
	protected boolean canUse() {
		return BroadVoice32FixedPointEncoder.jniLoadSuccess;
	}

	@Override
	protected int startUseJni(EncodeParam param, Session session){
		return BroadVoice32FixedPointEncoder.startJni(param, session);
	}
	@Override
	protected int encodeUseJni(Session session, byte[] data, EncodeResult audioFrame){
		return BroadVoice32FixedPointEncoder.encodeJni(session, data, audioFrame);
	}
	@Override
	protected int stopUseJni(Session session){
		return BroadVoice32FixedPointEncoder.stopJni(session);
	}

	private native static int startJni(EncodeParam param, Session session);
	private native static int encodeJni(Session session, byte[] data, EncodeResult audioFrame);
	private native static int stopJni(Session session);
}

/*
 * Same wiring as the fixed-point encoder but against the bvfloating library. The static
 * initialiser records whether loading worked, canUse exposes that flag, and the three hooks
 * forward unchanged to static natives that receive the caller's Session.
 */
package com.synenix.audio.codec;

import com.synenix.common.Session;
import com.synenix.common.Utils;

public class BroadVoice32FloatingPointEncoder extends AudioEncoder{
	protected static boolean jniLoadSuccess = true;
	static {
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("bvfloating");
	}

	/**
	 * Only reachable within this package, where EncoderFactory calls it.
	 */
	BroadVoice32FloatingPointEncoder(){
		super();
	}

	@Override
	protected boolean canUse() {
		return BroadVoice32FloatingPointEncoder.jniLoadSuccess;
	}

	@Override
	protected int startUseJni(EncodeParam param, Session session){
		return BroadVoice32FloatingPointEncoder.startJni(param, session);
	}
	@Override
	protected int encodeUseJni(Session session, byte[] data, EncodeResult audioFrame){
		return BroadVoice32FloatingPointEncoder.encodeJni(session, data, audioFrame);
	}
	@Override
	protected int stopUseJni(Session session){
		return BroadVoice32FloatingPointEncoder.stopJni(session);
	}

	private native static int startJni(EncodeParam param, Session session);
	private native static int encodeJni(Session session, byte[] data, EncodeResult audioFrame);
	private native static int stopJni(Session session);
}

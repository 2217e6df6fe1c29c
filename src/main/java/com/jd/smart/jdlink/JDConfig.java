/*
 * Pairs each native method with a wrapper that catches any Throwable and returns a fallback
 * instead. That Throwable includes UnsatisfiedLinkError when no loaded library provides the
 * method. init yields a long handle that loop, startWifiConfig and release take as their first
 * argument.
 */
package com.jd.smart.jdlink;

public class JDConfig
{
	public static class JDConfigHolder
	{
		/**
		 * The holder class loads on the first getInstance call, so the shared instance is created
		 * lazily, once.
		 */
		public static final JDConfig instance = new JDConfig();
	}

	public JDConfig() {
	}

	public static JDConfig getInstance()
	{
		return JDConfigHolder.instance;
	}

	/**
	 * Defaults to a handler that does nothing; the field is public and can be replaced.
	 */
	public CallbackHandler handler = new CallbackHandler() {
		@Override
		public void onConfigLogCallBack(int mode, String log) {
		}

		@Override
		public void onConfigNotifyCallBack(int mode, String data) {
		}

		@Override
		public void onConfigProcessCallBack(int state, int data) {
		}
	};

	public native long init(int mode, int timeout);

	public long initWrapper(int mode, int timeout) {
		try {
			return init(mode, timeout);
		} catch (Throwable e) {
			// Failure yields 0L in place of a handle.
			return 0L;
		}
	}

	public native void loop(long handle);

	public void loopWrapper(long handle) {
		try {
			loop(handle);
		} catch (Throwable e) {
		}
	}

	public native void release(long handle);

	public void releaseWrapper(long handle) {
		try {
			release(handle);
		} catch (Throwable e) {
		}
	}

	public native String getVersion();

	public String getVersionWrapper() {
		try {
			return getVersion();
		} catch (Throwable e) {
			return "";
		}
	}

	public native void startWifiConfig(long handle, String deviceName, int deviceNameLen, String featureCode, int featureCodeLen,
								String jwtTokens, int jwtTokensLength, byte[] runTimeSign);

	public void startWifiConfigWrapper(long handle, String deviceName, int deviceNameLen, String featureCode, int featureCodeLen,
								String jwtTokens, int jwtTokensLength, byte[] runTimeSign) {
		try {
			startWifiConfig(handle, deviceName, deviceNameLen, featureCode, featureCodeLen, jwtTokens, jwtTokensLength, runTimeSign);
		} catch (Throwable e) {
		}
	}
}

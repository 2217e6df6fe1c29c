/*
 * Thin wrappers over android.util.Log that put "LeleVoice_" before every tag and print a null
 * message as "null". printNecessityLog logs at warning level, and printException adds the stack
 * trace.
 */
package com.synenix.common;

import android.util.Log;

/**
 * SDK日志：d/i/e 经 android.util.Log 输出；printNecessityLog 为必打印日志
 */
public class LeleLog {
	private static final String PREFIX = "LeleVoice_";

	public static void d(String tag, String msg) {
		Log.d(PREFIX + tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(PREFIX + tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(PREFIX + tag, String.valueOf(msg));
	}

	public static void printNecessityLog(String tag, String msg) {
		Log.w(PREFIX + tag, String.valueOf(msg));
	}

	public static void printException(String tag, Throwable e) {
		Log.e(PREFIX + tag, String.valueOf(e), e);
	}
}

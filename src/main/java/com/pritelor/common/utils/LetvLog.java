/*
 * Wraps android.util.Log under the fixed tag "LePlaySdk" and prefixes each message with the
 * caller's tag and a colon. Verbose, info and debug output can be turned off with debug(false),
 * while warnings and errors are always logged.
 */
package com.pritelor.common.utils;

import android.util.Log;

public class LetvLog {
	/**
	 * A static switch shared by all callers, on by default.
	 */
	private static boolean B_DEBUG = true;
	private static final String S_LOGTAG = "LePlaySdk";
	
	public static void v(String tag, String msg) {
		if (B_DEBUG) {
			Log.v(S_LOGTAG, tag + ":" + msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (B_DEBUG) {
			Log.i(S_LOGTAG, tag + ":" + msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (B_DEBUG) {
			Log.d(S_LOGTAG, tag + ":" + msg);
		}
	}
	
	public static void w(String tag, String msg) {
		Log.w(S_LOGTAG, tag + ":" + msg);
	}
	
	public static void e(String tag, String msg) {
		Log.e(S_LOGTAG, tag + ":" + msg);
	}
	
	public static void debug(boolean state) {
		B_DEBUG = state;
	}
	
}

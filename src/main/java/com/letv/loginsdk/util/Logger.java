package com.letv.loginsdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.zenromex.login.network.util.GlobalConfig;

public class Logger {
	/**
	 * Log level to show VERBOSE level messages.
	 */
	private static final int LOGLEVEL_VERBOSE = 2;

	/**
	 * Log level to show DEBUG level messages.
	 */
	private static final int LOGLEVEL_DEBUG = 1;

	/**
	 * Log level to show WARNING level messages.
	 */
	private static final int LOGLEVEL_WARN = 3;

	/**
	 * Log level to show ERROR level messages.
	 */
	private static final int LOGLEVEL_ERROR = 4;

	/**
	 * Output happens only when debugging is enabled and both tag and message are non-empty.
	 */
	private static final boolean debugEnabled = GlobalConfig.debugEnabled;
	/**
	 * Fixed at ERROR, so every message goes to Log.e and the other branches are not taken.
	 */
	private static final int level = LOGLEVEL_ERROR;
	private static String statisticsTag = "statistics";
	/**
	 * Tag used by the one-argument log.
	 */
	private static String defaultTag = "xiaoming";

	public static void log(String str) {
		log(defaultTag, str);
	}

	public static void log(String tag, String str) {
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(str) && debugEnabled) {
			switch (level) {
				case LOGLEVEL_DEBUG:
					Log.d(tag, str);
					break;
				case LOGLEVEL_ERROR:
					Log.e(tag, str);
					break;
				case LOGLEVEL_WARN:
					Log.w(tag, str);
					break;
				case LOGLEVEL_VERBOSE:
					Log.v(tag, str);
					break;
				default:
					Log.i(tag, str);
			}
		}
	}
}

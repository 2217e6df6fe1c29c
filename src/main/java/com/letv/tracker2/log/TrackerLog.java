/*
 * Wraps android.util.Log behind one static on/off switch and a shared tag prefix that is prepended
 * to the class name each caller passes.
 */
package com.letv.tracker2.log;

import android.util.Log;

public final class TrackerLog {
	private static boolean enabled = true;
	private static String prefix = "[unknown]";

	public static void setTag(String tag) {
		if(tag != null) {
			// For example, setTag("7") makes the prefix "[T7]", so App logs under
			// "[T7]AgnesTracker_App"; null keeps the current prefix.
			prefix = "[T" + tag + "]";
		}
	}

	public static void error(String clsName, String unusedAction, String msg) {
		// Each logging method writes only while enabled is true.
		if (enabled) {
			Log.e(prefix + clsName, msg);
		}
	}

	public static void error(String clsName, String unusedAction, String msg,
			Throwable t) {
		if (enabled) {
			Log.e(prefix + clsName, msg, t);
		}
	}

	public static void debug(String clsName, String unusedAction, String msg) {
		if (enabled) {
			Log.d(prefix + clsName, msg);
		}
	}

	public static void warn(String clsName, String unusedAction, String msg) {
		if (enabled) {
			Log.w(prefix + clsName, msg);
		}
	}

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static void info(String clsName, String unusedAction, String msg) {
		if (enabled) {
			Log.i(prefix + clsName, msg);
		}
	}
}

/*
 * Wraps four native calls, each returning 0, an empty string or nothing if the call throws.
 */
package com.jd.smart.jdlink;

public class JDLink
{
	/**
	 * One shared instance is built when the holder is first used, though the public constructor
	 * allows others.
	 */
	public static final class JDLinkHolder {
		public static final JDLink instance = new JDLink();
	}

	public JDLink() {
	}

	public native int joylink2_onestep_config(byte[] data, int len);
	public int onestepConfig(byte[] data, int len) {
		try {
			return joylink2_onestep_config(data, len);
		} catch (Throwable e) {
			return 0;
		}
	}

	public native String joylink2_get_version();
	public String getVersion() {
		try {
			return joylink2_get_version();
		} catch (Throwable e) {
			return "";
		}
	}

	public native String joylink2_cmd_exec(final String command);
	public String cmdExec(String command) {
		try {
			return joylink2_cmd_exec(command);
		} catch (Error|Exception e) {
			return "";
		}
	}

	public native void joylink2_log_switch(int value);
	public void setLogSwitch(int value) {
		try {
			joylink2_log_switch(value);
		} catch (Throwable e) {
		}
	}
}

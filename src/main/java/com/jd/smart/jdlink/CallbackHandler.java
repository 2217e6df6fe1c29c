/*
 * Three callbacks, each taking an integer mode or state plus a string or integer payload.
 */
package com.jd.smart.jdlink;

public interface CallbackHandler
{
	public void onConfigLogCallBack(int mode, String log);

	public void onConfigNotifyCallBack(int mode, String data);

	public void onConfigProcessCallBack(int state, int data);
}

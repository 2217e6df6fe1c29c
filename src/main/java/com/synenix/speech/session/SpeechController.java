/*
 * The calls an app makes on one speech session returned by SpeechSessionFactory.
 */
package com.synenix.speech.session;

public interface SpeechController {
	public void start();
	public void connect();
	public void setListener(StatusFormatter observer);
	public void stop();
	public void release();
}

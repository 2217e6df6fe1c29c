package com.letv.tracker.msg.pending;

/**
 * Each task wraps one request; send hands it to a sender, and saveToFile writes it to the unsent
 * directory.
 */
public abstract class SendTask {
	/**
	 * Sends the request.
	 * 
	 * @param sendMode
	 *            The Send Mode
	 * @return true if there was a request to send, false otherwise.
	 */
	public abstract boolean send(final int sendMode);
	/**
	 * Saves the request to a file.
	 * 
	 * @param userId
	 *            The userId, used in the file name
	 */
	public abstract void saveToFile(final int userId);
}

package com.letv.tracker.msg.pending;

import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.msg.proto.BatchRequestProto;
import com.letv.tracker.msg.sender.BatchSender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.io.FileOutputStream;

/**
 * This class is used to send BatchRequest
 */
public final class BatchRequestTask extends SendTask {

	/**
	 * May be null; then send returns false and saveToFile does nothing.
	 */
	private BatchRequestProto.BatchRequest request;
	private int msgType;

	/**
	 * Constructs a BatchRequestTask.
	 * 
	 * @param msgType
	 *            The type of the BatchRequest
	 * @param request
	 *            The BatchRequest
	 */
	public BatchRequestTask(int msgType, BatchRequestProto.BatchRequest request) {
		this.msgType = msgType;
		this.request = request;
	}

	/**
	 * Send out the BatchRequest.
	 * 
	 * @param sendMode
	 *            The Send Mode
	 */
	@Override
	public boolean send(final int sendMode) {

		if (request != null) {
			// Only the low 8 bits of msgType reach the sender; -1 and 255 are sent the same way.
			BatchSender.getInstance().sendRequest((byte) msgType, request);
			TrackerLog
					.debug("AgnesTracker_sBatch", "", "Batch:@"
							+ Integer.toHexString(hashCode()) + ",Send success.");
			// True means only that the request was passed to the sender.
			return true;
		}
		return false;
	}

	/**
	 * Save the BatchRequest to disk
	 * @param userId
	 *            the userId
	 */
	@Override
	public synchronized void saveToFile(final int userId) {
		if (request != null) {
			String targetFile = MsgUtil.nextFreeName(MsgUtil.getUnsentDir()
					+ '/' + MsgType.Batch + '_' + userId + '_' + msgType + '_'
					+ request.getTimestamp());
			TrackerLog.debug("AgnesTracker_sBatch", "", "saveToLocal:" + targetFile);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFile);
				request.writeTo(fos);
			} catch (Exception e) {
				// Failures are logged and swallowed, so the method returns normally whether or not
				// the file was written.
				TrackerLog.error("AgnesTracker_sBatch", "", "saveToLocal:" + targetFile
						+ " failed", e);
			} finally {
				// fos stays null when opening the file failed, so there is nothing to close.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						TrackerLog.error("AgnesTracker_sBatch", "", "close file outputstream error", e);
					}
				}
			}
		}
	}
}

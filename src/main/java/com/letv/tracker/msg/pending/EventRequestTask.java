package com.letv.tracker.msg.pending;

import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker.msg.sender.EventSender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.io.FileOutputStream;

/**
 * This class is used to send EventRequest.
 */
public final class EventRequestTask extends SendTask {

	/**
	 * May be null; both send and saveToFile then do nothing.
	 */
	private EventRequestProto.EventRequest request;
	private int msgType;

	/**
	 * Constructs a EventRequestTask.
	 * 
	 * @param msgType
	 *            The type of request
	 * @param request
	 *            The EventRequestProto.EventRequest
	 */
	public EventRequestTask(int msgType,
			EventRequestProto.EventRequest request) {
		this.msgType = msgType;
		this.request = request;
	}

	/**
	 * Called before sending; does nothing.
	 */
	public void prepare() {

	}

	/**
	 * Send the request.
	 * 
	 * @param sendMode
	 *            The Send Mode
	 * @return true if the request was handed to the sender, false if there is no request.
	 */
	@Override
	public boolean send(final int sendMode) {
		// Runs before the null check.
		prepare();
		if (request != null) {
			// msgType is narrowed to a byte here, so 256 is sent as 0, while the file name keeps
			// the full int.
			EventSender.getInstance().sendRequest((byte) msgType, request);
			TrackerLog.debug("AgnesTracker_sEvt", "" ,
					"event:" + request.getEventId() + ",app:" + request.getAppId()
							+ ",widget:" + request.getWidgetId()
							+ ",Send success."
			);
			// True means only that the request was handed to EventSender.
			return true;
		}
		return false;
	}

	/**
	 * Save the request to disk.
	 * 
	 * @param userId
	 *            The userId
	 */
	@Override
	public synchronized void saveToFile(final int userId) {
		if (request != null) {
			// userId and msgType become part of the file name; for userId 7 and msgType 2 the name
			// contains "_7_2_" followed by the request time.
			String targetFile = MsgUtil.nextFreeName(MsgUtil.getUnsentDir()
					+ '/' + MsgType.Event + '_' + userId + '_' + msgType + '_'
					+ request.getTimestamp());
			TrackerLog.debug("AgnesTracker_sEvt", "", "saveToLocal:" + targetFile);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFile);
				request.writeTo(fos);
			} catch (Exception e) {
				// Errors while opening or writing end here and are not rethrown.
				TrackerLog.error("AgnesTracker_sEvt", "", "saveToLocal:" + targetFile
						+ " failed", e);
			} finally {
				// Null when the stream could not be opened.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						TrackerLog.error("AgnesTracker_sEvt", "", "close file outputstream error", e);
					}
				}
			}
		}
	}
}

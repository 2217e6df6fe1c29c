package com.letv.tracker.msg.pending;

import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.msg.proto.WidgetRequestProto;
import com.letv.tracker.msg.sender.WidgetSender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.io.FileOutputStream;

/**
 * This class is used to send WidgetRequest
 */
public final class WidgetRequestTask extends SendTask {

	/**
	 * May be null; both send and saveToFile then do nothing.
	 */
	private WidgetRequestProto.WidgetRequest request;
	private int msgType;

	/**
	 * Constructs a WidgetRequestTask.
	 * 
	 * @param msgType
	 *            The type of the WidgetRequest
	 * @param request
	 *            The WidgetRequestProto.WidgetRequest
	 */
	public WidgetRequestTask(int msgType,
			WidgetRequestProto.WidgetRequest request) {
		this.msgType = msgType;
		this.request = request;
	}

	/**
	 * Called before sending; does nothing.
	 */
	public void prepare() {

	}

	/**
	 * Send the WidgetRequest. 
	 * @param sendMode
	 *            The Send Mode
	 */
	@Override
	public boolean send(final int sendMode) {
		// Runs before the null check, so it runs even when nothing is sent.
		prepare();
		if (request != null) {
			// msgType is cut to a byte, so 300 is sent as 44 while the file name keeps 300.
			WidgetSender.getInstance().sendRequest((byte) msgType, request);
			TrackerLog.debug("AgnesTracker_sWdgt", "", "widget:"
					+ request.getWidgetId() + "app:" + request.getAppId()
					+ ",Send success.");
			// True means only that WidgetSender received the request.
			return true;
		}
		return false;
	}

	/**
	 * Save the WidgetRequest to disk. 
	 */
	@Override
	public void saveToFile(final int userId) {
		if (request != null) {
			// The file name holds userId, msgType and the request time, separated by underscores.
			String targetFile = MsgUtil.nextFreeName(MsgUtil.getUnsentDir()
					+ '/' + MsgType.Widget + '_' + userId + '_' + msgType + '_'
					+ request.getTimestamp());
			TrackerLog.debug("AgnesTracker_sWdgt", "", "saveToLocal:" + targetFile);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFile);
				request.writeTo(fos);
			} catch (Exception e) {
				// The failure is only logged; the method still returns normally.
				TrackerLog.error("AgnesTracker_sWdgt", "", "saveToLocal:" + targetFile
						+ " failed", e);
			} finally {
				// Close only a stream that was opened.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						TrackerLog.error("AgnesTracker_sWdgt", "", "close file outputstream error", e);
					}
				}
			}
		}
	}
}

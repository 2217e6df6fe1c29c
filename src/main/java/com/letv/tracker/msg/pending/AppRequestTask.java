package com.letv.tracker.msg.pending;

import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.sender.AppSender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.io.FileOutputStream;

/**
 * This class is used to send AppRequest
 */
public final class AppRequestTask extends SendTask {

	/**
	 * May be null; then send returns false and saveToFile writes nothing.
	 */
	private AppRequestProto.AppRequest request;
	private int msgType;

	/**
	 * Constructs a AppRequestTask.
	 * 
	 * @param msgType
	 *            The type of AppRequest
	 * @param request
	 *            The AppRequestProto.AppRequest
	 */
	public AppRequestTask(int msgType, AppRequestProto.AppRequest request) {
		this.msgType = msgType;
		this.request = request;
	}

	/**
	 * Called before sending; does nothing.
	 */
	public void prepare() {

	}

	/**
	 * Send out the AppRequest.
	 * 
	 * @param sendMode
	 *            The Send Mode
	 */
	@Override
	public boolean send(final int sendMode) {
		// The hook runs before the null check, so it runs even when nothing is sent.
		prepare();

		if (request != null) {
			// The cast keeps only the low 8 bits of msgType: 300 goes out as 44, while the saved
			// file name keeps 300.
			AppSender.getInstance().sendRequest((byte) msgType, request);
			TrackerLog.debug("AgnesTracker_sApp", "", "app:" +
					request.getAppId() + ",@" + Integer.toHexString(hashCode())
					+ ",Send success.");
			return true;
		}
		return false;
	}

	/**
	 * Save the AppRequest to file.
	 */
	@Override
	public synchronized void saveToFile(final int userId) {
		if (request != null) {
			// The name joins type, userId, msgType and request time with underscores; userId 12
			// and msgType 3 give "_12_3_" before the time.
			String targetFile = MsgUtil.nextFreeName(MsgUtil.getUnsentDir()
					+ '/' + MsgType.App + '_' + userId + '_' + msgType + '_'
					+ request.getTimestamp());
			TrackerLog.debug("AgnesTracker_sApp", "", "saveToLocal:" + targetFile);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFile);
				request.writeTo(fos);
			} catch (Exception e) {
				// A failed write is only logged, and the caller is not told.
				TrackerLog.error("AgnesTracker_sApp", "", "saveToLocal:" + targetFile
						+ " failed", e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						TrackerLog.error("AgnesTracker_sApp", "", "close file outputstream error", e);
					}
				}
			}
		}
	}
}

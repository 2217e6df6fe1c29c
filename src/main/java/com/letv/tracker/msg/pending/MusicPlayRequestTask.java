package com.letv.tracker.msg.pending;

import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker.msg.sender.MusicPlaySender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.io.FileOutputStream;

/**
 * This class is used to send MusicPlayRequest
 */
public final class MusicPlayRequestTask extends SendTask {

	/**
	 * May be null; then send returns false and saveToFile writes nothing.
	 */
	private MusicPlayRequestProto.MusicPlayRequest request;
	private int msgType;

	/**
	 * Constructs a MusicPlayRequestTask.
	 * 
	 * @param msgType
	 *            The type of the MusicPlayRequest
	 * @param request
	 *            The MusicPlayRequestProto.MusicPlayRequest
	 */
	public MusicPlayRequestTask(int msgType,
			MusicPlayRequestProto.MusicPlayRequest request) {
		this.msgType = msgType;
		this.request = request;
	}

	/**
	 * Called before sending; does nothing.
	 */
	public void prepare() {

	}

	/**
	 * Send the MusicPlayRequest
	 * @param sendMode
	 *            the sendMode
	 * 
	 * @return true if the request was handed to the sender, false if there is no request.
	 */
	@Override
	public boolean send(final int sendMode) {
		// Runs before the null check, even when there is no request.
		prepare();
		if (request != null) {
			// The byte cast drops all but the low 8 bits of msgType: 300 is sent as 44.
			MusicPlaySender.getInstance().sendRequest((byte) msgType, request);
			TrackerLog.debug("AgnesTracker_sMP", "", "musicplay:"
					+ request.getId() + ",@"
					+ Integer.toHexString(hashCode()) + ",Send success.");
			// True means the request reached MusicPlaySender, not that delivery succeeded.
			return true;
		}
		return false;
	}

	/**
	 * Save the MusicPlayRequest to disk.
	 */
	@Override
	public synchronized void saveToFile(final int userId) {
		if (request != null) {
			// The file name carries userId, the full msgType and the request time, joined with
			// underscores.
			String targetFile = MsgUtil.nextFreeName(MsgUtil.getUnsentDir()
					+ '/' + MsgType.MusicPlay + '_' + userId + '_' + msgType + '_'
					+ request.getTimestamp());
			TrackerLog.debug("AgnesTracker_sMP", "", "saveToLocal:" + targetFile);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFile);
				request.writeTo(fos);
			} catch (Exception e) {
				// A failed save is only logged; the caller cannot tell it failed.
				TrackerLog.error("AgnesTracker_sMP", "", "saveToLocal:" + targetFile
						+ " failed", e);
			} finally {
				// Only a stream that was actually opened is closed.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						TrackerLog.error("AgnesTracker_sMP", "", "close file outputstream error", e);
					}
				}
			}
		}
	}
}

package com.letv.tracker.msg.pending;

import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker.msg.sender.PlaySender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.io.FileOutputStream;

/**
 * This class is used to send PlayRequest
 */
public final class PlayRequestTask extends SendTask {

	/**
	 * May be null; then nothing is sent or saved.
	 */
	private PlayRequestProto.PlayRequest request;
	private int msgType;

	/**
	 * Constructs a PlayRequestTask.
	 * @param msgType 
	 *            	The type of the PlayRequest
	 * @param request
	 * 				The PlayRequest
	 */
	public PlayRequestTask(int msgType, PlayRequestProto.PlayRequest request) {
		this.msgType = msgType;
		this.request = request;
	}

	/**
	 * Called before sending; does nothing.
	 */
	public void prepare(){
		
	}
	
	/**
	 * Send the PlayRequest.
	 * @param sendMode
	 *            The Send Mode
	 * @return true if the request was handed to the sender, false if there is no request.
	 */
	@Override
	public boolean send(final int sendMode) {
		// Runs before the null check.
		prepare();
		if (request != null) {
			// Only the low 8 bits of msgType are sent; 257 goes out as 1.
			PlaySender.getInstance().sendRequest((byte) msgType, request);
			TrackerLog.debug("AgnesTracker_sVP", "", "videoplay:"
					+ request.getId() 
					+ ",@" + Integer.toHexString(hashCode()) + ",Send success.");
			// True means the request was handed to PlaySender.
			return true;
		}
		return false;
	}

	/**
	 * Save the PlayRequest to disk.
	 * @param userid
	 * 			The userid.
	 */
	@Override
	public void saveToFile(final int userid) {
		if (request != null) {
			// The name holds userid, the full int msgType and the request time; userid 5 and
			// msgType 1 give "_5_1_" before the time.
			String targetFile = MsgUtil.nextFreeName(MsgUtil.getUnsentDir()
					+ '/' + MsgType.VideoPlay + '_' + userid + '_' + msgType + '_'
					+ request.getTimestamp());
			TrackerLog.debug("AgnesTracker_sVP", "", "saveToLocal:" + targetFile);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFile);
				request.writeTo(fos);
			} catch (Exception e) {
				// Write errors are logged and swallowed.
				TrackerLog.error("AgnesTracker_sVP", "", "saveToLocal:" + targetFile
						+ " failed", e);
			} finally {
				// fos is still null if the constructor threw.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						TrackerLog.error("AgnesTracker_sVP", "", "close file outputstream error", e);
					}
				}
			}
		}
	}
}

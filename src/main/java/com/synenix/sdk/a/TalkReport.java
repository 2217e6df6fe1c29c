/*
 * Collects the summary of one speech session: talk start and stop times, joined per-request
 * records, mode, device uid, error name and request count. toString renders these as
 * comma-separated key=value pairs, and no getters are exposed.
 */
package com.synenix.sdk.a;

public class TalkReport {
	/**
	 * 开始说话时间
	 */
	private long startTalkTime;
	/**
	 * 停止说话时间
	 */
	private long stopTalkTime;
	/**
	 * 本次会话各数据包记录的拼接
	 */
	private String voiceData;
	
	private String mode;
	/**
	 * UID通话设备号
	 */
	private long uid;
	
	private String errorCode;
	/**
	 * 本次会话查询条数
	 */
	private int queryNum;
	
	public void setQueryNum(int queryNum) {
		this.queryNum = queryNum;
	}
	
	public void setStartTalkTime(long startTalkTime) {
		this.startTalkTime = startTalkTime;
	}
	
	public void setVoiceData(String voiceData) {
		this.voiceData = voiceData;
	}
	
	public void setStopTalkTime(long stopTalkTime) {
		this.stopTalkTime = stopTalkTime;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Unset string fields print as null and unset numbers as 0, because StringBuilder appends each
	 * value as it stands.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("startTalkTime=").append(startTalkTime).append(',')
				.append("stopTalkTime=").append(stopTalkTime).append(',')
				.append("voiceData=").append(voiceData).append(',')
				.append("mode=").append(mode).append(',')
				.append("queryNum=").append(queryNum).append(',')
				.append("uid=").append(uid).append(',')
				.append("errorCode=").append(errorCode);
		return builder.toString();
	}
}

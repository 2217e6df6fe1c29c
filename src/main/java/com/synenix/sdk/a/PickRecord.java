/*
 * Records the packet index, send and return times and error number of one recognition request, and
 * renders them as ampersand-joined key=value text for session reports.
 */
package com.synenix.sdk.a;

public class PickRecord {
	//数据包索引
	private int pickId;
	
	//发送时间
	private long requestTime;
	
	//返回时间
	private long responseTime;
	
	//错误编码
	private int errNum = -1;

	public void setPickId(int pickId) {
		this.pickId = pickId;
	}
	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}
	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}
	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
	
	/**
	 * An unanswered request keeps errNum at -1 and responseTime at 0 in this text, since only a
	 * response sets them.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("pickId=").append(pickId)
			   .append("&requestTime=").append(requestTime)
			   .append("&responseTime=").append(responseTime)
			   .append("&errNum=").append(errNum);
		return builder.toString();
	}
}

/*
 * Holds a weak-password check reply: an error code, a message, a status and a password hash
 * string, exposed through plain accessors.
 */
package com.zenromex.login.network.bean;

public class WeakPwdBean implements LetvBaseBean {

	private int errorCode;
	private String message;
	/**
	 * Defaults to -1, while errorCode defaults to 0, so an unset status is distinguishable from a
	 * status of zero.
	 */
	private int status = -1;
	private String pwdMD5;

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public String getPwdMD5() {
		return pwdMD5;
	}

	public int getStatus() {
		return status;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPwdMD5(String pwdMD5) {
		this.pwdMD5 = pwdMD5;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}

/*
 * Holds a reply describing the device's current country: its code, id, image, name and an SSO
 * address, together with an error code, a message and a status. Every field is set and read only
 * through plain accessors, with no checks or derived values.
 */
package com.zenromex.login.network.bean;

/**
 * 获取本机地址信息
 */
public class CurrentCountryInfoBean implements LetvBaseBean{
	/**
	 * Both int fields default to 0 when never set, so a stored 0 cannot be told apart from an
	 * absent value.
	 */
	private int errorCode;
	private String countryCode;
	private String countryID;
	private String countryImage;
	private String countryName;
	/**
	 * Null until a response sets it.
	 */
	private String countrySsoUrl;
	private String message;
	private int status;
	
	public int getErrorCode() {
		return errorCode;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getCountryID() {
		return countryID;
	}
	public String getCountryImage() {
		return countryImage;
	}
	public String getCountryName() {
		return countryName;
	}
	public String getCountrySsoUrl() {
		return countrySsoUrl;
	}
	public String getMessage() {
		return message;
	}
	public int getStatus() {
		return status;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setCountryID(String countryID) {
		this.countryID = countryID;
	}
	public void setCountryImage(String countryImage) {
		this.countryImage = countryImage;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public void setCountrySsoUrl(String countrySsoUrl) {
		this.countrySsoUrl = countrySsoUrl;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}

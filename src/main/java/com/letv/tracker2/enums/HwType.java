package com.letv.tracker2.enums;

/**
 * Kind of device the tracker runs on. The index goes out as the second byte of every request
 * sent to the collector.
 */
public enum HwType {
	PHONE_COMMON(0, "phone_common", false, false),
	PHONE_LETV(1, "phone_letv", false, false),
	TV_COMMON(2, "tv_common", true, false),
	TV_LETV(3, "tv_letv", true, true);

	private final int index;
	private final String hwname;
	private final boolean tv;
	private final boolean leTV;

	HwType(int index, String hwname, boolean tv, boolean leTV) {
		this.index = index;
		this.hwname = hwname;
		this.tv = tv;
		this.leTV = leTV;
	}

	public int getIndex() {
		return index;
	}

	public String gethwname() {
		return hwname;
	}

	public boolean isPhone() {
		return !tv;
	}

	public boolean isTV() {
		return tv;
	}

	/**
	 * A TV of the platform's own make, whose MAC can be read through its manager.
	 */
	public boolean isLeTV_TV() {
		return leTV;
	}
}

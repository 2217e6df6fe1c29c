package com.letv.tracker2.enums;

/**
 * A carrier or operator partner the tracker reports for, with the region it belongs to. When one
 * is set, its region's collector is used.
 */
public enum CrOpr {
	CMCC("cmcc", Area.CN),
	CU("cu", Area.CN),
	CT("ct", Area.CN);

	private final String oprId;
	private final Area area;

	CrOpr(String oprId, Area area) {
		this.oprId = oprId;
		this.area = area;
	}

	public String getOprId() {
		return oprId;
	}

	/**
	 * The id of the operator's region, sent as agnes_area.
	 */
	public String getArea() {
		return area.getAreaId();
	}

	public static String getUrl(CrOpr opr) {
		return Area.getUrl(opr.area);
	}
}

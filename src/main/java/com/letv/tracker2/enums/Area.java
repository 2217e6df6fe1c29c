package com.letv.tracker2.enums;

import java.util.EnumMap;
import java.util.Map;

/**
 * Region the tracker reports for, sent as agnes_area. Each region has the host of its collector;
 * NONE means no region (agnes_domain "0").
 */
public enum Area {
	CN("cn"),
	HK("hk"),
	US("us"),
	IN("in"),
	RU("ru"),
	NONE("none");

	/** The collector's host, the same for every region unless set otherwise. */
	private static final String DEFAULT_HOST = "tracker.example";
	private static final Map<Area, String> urls = new EnumMap<Area, String>(Area.class);

	private final String areaId;

	Area(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaId() {
		return areaId;
	}

	/**
	 * Gives every region without a host the default one; hosts set with setUrl are kept.
	 */
	public static synchronized void buildUrls() {
		for (Area area : values()) {
			if (!urls.containsKey(area)) {
				urls.put(area, DEFAULT_HOST);
			}
		}
	}

	/**
	 * The collector host of the region (a setting: point it elsewhere with setUrl before the first
	 * send).
	 */
	public static synchronized String getUrl(Area area) {
		buildUrls();
		return urls.get(area == null ? NONE : area);
	}

	public static synchronized void setUrl(Area area, String host) {
		urls.put(area, host);
	}
}

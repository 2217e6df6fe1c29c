package com.letv.tracker2.enums;

/**
 * Predefined event ids; free-form event names that equal one of them get an "ERR:" prefix.
 */
public enum EventType {
	Click("click"),
	Expose("expose"),
	Login("login"),
	Logout("logout"),
	Search("search"),
	Share("share");

	private final String id;

	EventType(String id) {
		this.id = id;
	}

	public String getEventId() {
		return id;
	}

	/**
	 * True when the name is the id of one of these constants, so a free-form name cannot pass
	 * for a predefined one.
	 */
	public static boolean isExsited(String name) {
		for (EventType value : values()) {
			if (value.id.equals(name)) {
				return true;
			}
		}
		return false;
	}
}

package com.letv.tracker2.enums;

/**
 * Predefined property keys; free-form keys equal to one of them get an "ERR:" prefix.
 */
public enum Key {
	auid("auid"),
	networkType("networkType");

	private final String id;

	Key(String id) {
		this.id = id;
	}

	public String getKeyId() {
		return id;
	}

	/**
	 * True when the name is the id of one of these constants, so a free-form name cannot pass
	 * for a predefined one.
	 */
	public static boolean isExsited(String name) {
		for (Key value : values()) {
			if (value.id.equals(name)) {
				return true;
			}
		}
		return false;
	}
}

package com.letv.tracker2.enums;

/**
 * Predefined apps of the platform, reported under their app id.
 */
public enum AppType {
	LeLoginSdk_Reserved("le_login"),
	Settings("settings"),
	Launcher("launcher");

	private final String id;

	AppType(String id) {
		this.id = id;
	}

	public String getAppId() {
		return id;
	}

	/**
	 * True when the name is the id of one of these constants, so a free-form name cannot pass
	 * for a predefined one.
	 */
	public static boolean isExsited(String name) {
		for (AppType value : values()) {
			if (value.id.equals(name)) {
				return true;
			}
		}
		return false;
	}
}

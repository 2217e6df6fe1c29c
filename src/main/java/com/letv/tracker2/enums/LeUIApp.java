package com.letv.tracker2.enums;

/**
 * Apps of the LeUI system, reported under their id.
 */
public enum LeUIApp {
	Desktop("leui_desktop"),
	Video("leui_video"),
	Music("leui_music");

	private final String id;

	LeUIApp(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * True when the name is the id of one of these constants, so a free-form name cannot pass
	 * for a predefined one.
	 */
	public static boolean isExsited(String name) {
		for (LeUIApp value : values()) {
			if (value.id.equals(name)) {
				return true;
			}
		}
		return false;
	}
}

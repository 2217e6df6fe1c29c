package com.letv.tracker2.enums;

/**
 * Store an app was installed from; sent as the app request's app_store (by name).
 */
public enum AppStore {
	LeStore("lestore"),
	GooglePlay("googleplay"),
	Other("other");

	private final String id;

	AppStore(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

package com.letv.tracker2.enums;

/**
 * Kind of user watching a video.
 */
public enum UserType {
	Guest("guest"),
	Member("member"),
	Vip("vip");

	private final String id;

	UserType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

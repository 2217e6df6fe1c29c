package com.letv.tracker2.enums;

/**
 * Kind of video being played, sent as the play request's type (by id).
 */
public enum PlayType {
	Vod("vod"),
	Live("live"),
	Local("local");

	private final String id;

	PlayType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

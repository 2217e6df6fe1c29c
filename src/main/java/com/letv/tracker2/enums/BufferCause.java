package com.letv.tracker2.enums;

/**
 * Why a player started buffering.
 */
public enum BufferCause {
	Start("start"),
	Seek("seek"),
	Network("network");

	private final String id;

	BufferCause(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

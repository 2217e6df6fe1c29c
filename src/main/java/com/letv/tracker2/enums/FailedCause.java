/*
 * Causes of a failed play, each with the lower-case id sent for it.
 */
package com.letv.tracker2.enums;

/**
 * Why a play failed.
 */
public enum FailedCause {
	Network("network"),
	Decode("decode"),
	Source("source"),
	Other("other");

	private final String id;

	FailedCause(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

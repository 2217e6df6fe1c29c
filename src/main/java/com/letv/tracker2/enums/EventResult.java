package com.letv.tracker2.enums;

/**
 * Outcome of an event, sent as the event request's result.
 */
public enum EventResult {
	Success("success"),
	Failed("failed"),
	Cancel("cancel");

	private final String id;

	EventResult(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

package com.letv.tracker2.enums;

/**
 * How an event was triggered, sent as the op property.
 */
public enum Operation {
	Click("click"),
	Touch("touch"),
	Remote("remote"),
	Voice("voice");

	private final String id;

	Operation(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

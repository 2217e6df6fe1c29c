package com.letv.tracker2.enums;

/**
 * What started an app or an event, sent as the agnes_triggersource property.
 */
public enum TriggerSourceType {
	User("user"),
	Push("push"),
	Widget("widget"),
	System("system");

	private final String id;

	TriggerSourceType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

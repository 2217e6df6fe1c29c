/*
 * Networks a player may be on, each with the short id sent for it, such as "2g".
 */
package com.letv.tracker2.enums;

/**
 * Network the player is on.
 */
public enum NetworkModel {
	Wifi("wifi"),
	Mobile2G("2g"),
	Mobile3G("3g"),
	Mobile4G("4g"),
	Ethernet("ethernet");

	private final String id;

	NetworkModel(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

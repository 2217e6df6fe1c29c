package com.letv.tracker2.msg.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One action of an app or a player (run, login, pause, heartbeat...), stamped with the time it was
 * recorded, with an optional description and properties kept in the order they were added.
 */
public class Action implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String action;
	private final long time;
	private String des;
	private final Map<String, String> props = new LinkedHashMap<String, String>();

	public Action(String action) {
		this.action = action;
		this.time = System.currentTimeMillis();
	}

	public String getAction() {
		return action;
	}

	public long getTime() {
		return time;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	/**
	 * A null value is stored as "", as the beans do with their own properties.
	 */
	public void addProp(String key, String value) {
		props.put(key, value == null ? "" : value);
	}

	public Map<String, String> getProps() {
		return props;
	}
}

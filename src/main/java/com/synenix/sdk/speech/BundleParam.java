/*
 * Holds two stores: ordered string parameters, with typed readers that parse the text, and
 * serializable objects kept apart by key.
 */
package com.synenix.sdk.speech;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 任务参数集合：字符串参数（按加入顺序）与可序列化的参数对象
 */
public class BundleParam {
	/**
	 * put replaces an existing key's value but keeps its original position.
	 */
	private final Map<String, String> map = new LinkedHashMap<String, String>();
	private final Map<String, Serializable> objects = new HashMap<String, Serializable>();

	public void putString(String key, String value) {
		map.put(key, value);
	}

	public String getString(String key, String defaultValue) {
		// A key stored with a null value reads as missing.
		String value = map.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * A missing or non-numeric value gives the default, itself given as text.
	 */
	public int getInt(String key, String defaultValue) {
		String value = getString(key, defaultValue);
		try {
			// Trims first, so " 16 " gives 16; "x" with default "5" falls back to 5.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return Integer.parseInt(defaultValue);
		}
	}

	public int getInt(String key, int defaultValue) {
		return getInt(key, Integer.toString(defaultValue));
	}

	/**
	 * "true" in any case is true; everything else is false.
	 */
	public boolean getBoolean(String key, String defaultValue) {
		return Boolean.parseBoolean(getString(key, defaultValue));
	}

	/**
	 * Returns the live map: SpeechRecognizer copies it with putAll, and any change made through it
	 * changes this bundle.
	 */
	public Map<String, String> getMap() {
		return map;
	}

	public void putSerializable(String key, Serializable value) {
		objects.put(key, value);
	}

	public Serializable getSerializable(String key) {
		return objects.get(key);
	}
}

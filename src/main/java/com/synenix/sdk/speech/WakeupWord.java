/*
 * The constructor sets type, word and extra once, and only the word is read back. Being
 * Serializable, a WakeupWord can be stored with BundleParam.putSerializable.
 */
package com.synenix.sdk.speech;

import java.io.Serializable;

/**
 * 唤醒词：类型、词文本与附加信息
 */
public class WakeupWord implements Serializable {
	public enum WakeupWordType {
		WAKEUP
	}

	private WakeupWordType type;
	private String word;
	private String extra;

	public WakeupWord(WakeupWordType type, String word, String extra) {
		this.type = type;
		this.word = word;
		this.extra = extra;
	}

	public String getWord() {
		return word;
	}
}

/*
 * A mutable result filled in through setters. Strings start empty rather than null, so hasText and
 * isEmpty work before anything is set, and the numeric fields start at 0 or -1.
 */
package com.synenix.sdk.speech;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 识别/理解结果：文本、语义动作（normalizedText）与服务器原始回复（extra）
 */
public class UnderstanderResult {
	public enum FrameMissingStatus {
		NONE, SLIGHT, SERIOUS
	}

	private String text = "";
	private String normalizedText = "";
	private String wordsSequence = "";
	private String uidInfo = "";
	private String extra = "";
	/**
	 * Starts false; only setFinished changes it.
	 */
	private boolean finished = false;
	private long timestamp = 0;
	/**
	 * Stays -1 until setGender or setAge is called.
	 */
	private int gender = -1;
	private int age = -1;
	private FrameMissingStatus frameMissingStatus = FrameMissingStatus.NONE;
	/**
	 * Null until setCandidates, which keeps the caller's list itself, so later changes to that
	 * list show here.
	 */
	private ArrayList<Object> candidates = null;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * TextUtils.isEmpty counts null as empty, so after setText(null) this is false.
	 */
	public boolean hasText() {
		return !TextUtils.isEmpty(text);
	}

	/**
	 * The semantic actions: a JSON array as text, from the cloud or the local parser.
	 */
	public String getNormalizedText() {
		return normalizedText;
	}

	public void setNormalizedText(String normalizedText) {
		this.normalizedText = normalizedText;
	}

	/**
	 * Neither text nor actions.
	 */
	public boolean isEmpty() {
		// True only when both are null or empty; text alone, or actions alone, make it false.
		return TextUtils.isEmpty(text) && TextUtils.isEmpty(normalizedText);
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setWordsSequence(String wordsSequence) {
		this.wordsSequence = wordsSequence;
	}

	public void setUidInfo(String uidInfo) {
		this.uidInfo = uidInfo;
	}

	/**
	 * The recogniser server's reply as it came.
	 */
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setFrameMissingStatus(FrameMissingStatus frameMissingStatus) {
		this.frameMissingStatus = frameMissingStatus;
	}

	/**
	 * Candidates of isolated-word recognition, as the engine lists them.
	 */
	public void setCandidates(ArrayList<Object> candidates) {
		this.candidates = candidates;
	}
}

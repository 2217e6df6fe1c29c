/*
 * Names the two engine modes, CLOUD and LOCAL, with no extra data.
 */
package com.synenix.sdk;

/**
 * 
 * 语音引擎模式
 */
public enum EngineMode {
	CLOUD,
	LOCAL
}

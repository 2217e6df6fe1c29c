/*
 * Enumerates playback states: unknown, playing, stopped and paused.
 */
package com.synenix.sdk.player;

/**
 * 
 * 播放状态
 */
public enum PlayerState {
	PLAYSTATE_UNKOWN, PLAYSTATE_PLAYING, PLAYSTATE_STOPPED, PLAYSTATE_PAUSED

}

package com.letv.tracker2.enums;

/**
 * Music play modes; sent by name as the playMode property.
 */
public enum MusicPlayMode {
	Order, Repeat, RepeatOne, Shuffle
}

package com.letv.tracker2.enums;

/**
 * Video bit streams; sent by name as the bit stream.
 */
public enum StreamType {
	SD, HD, FHD, UHD
}

package com.letv.tracker2.enums;

/**
 * Kinds of tracker messages. The name starts the file name of a message saved for a later resend,
 * and is read back with valueOf.
 */
public enum MsgType {
	Environment, App, Event, VideoPlay, MusicPlay, Widget, Batch
}
